/*
 * Keeps an estimate of server time as an offset added to SystemClock.elapsedRealtime, so the
 * result follows the monotonic clock rather than the user-settable wall clock. The offset comes
 * from two sources: an NTP query started by syncServerTime and run through an SDKTask, and the
 * primary app config notification. The config timestamp is accepted only when no NTP result is
 * still fresh. Both paths end in updateServerTime and then set isSynchronized, which callers check
 * before trusting getSeverTimestamp. The ReentrantLock allows one NTP attempt at a time, and the
 * module monitor guards the offset.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;
import android.os.SystemClock;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.util.LogUtils;
import com.garbelix.util.NTPServer;
import com.garbelix.util.SDKTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ntptime.client.core.clock.ServerClock;

public class ServerTimeModule implements Module {
    private static final String TAG = "ServerTimeModule";
    /**
     * Ordered fallback list of NTP hosts, filled by the static block; ntpServerSelector indexes
     * into it.
     */
    private static final List<String> NTP_SERVER = new ArrayList<>();
    /**
     * Minimum spacing in milliseconds between NTP queries; after a success it is added to
     * elapsedRealtime to set expiresTimeNTP.
     */
    private static final long TIME_PERIOD = 60 * 1000;
    /**
     * Connection timeout of 5000 ms passed to each NTP request.
     */
    private static final int NTP_SERVER_TIME_OUT = 5 * 1000;
    private static ServerTimeModule sInstance;
    /**
     * Milliseconds to add to elapsedRealtime to get server time; it stays zero until the first
     * update.
     */
    private long severOffsetTimestamp = 0l;
    private AtomicBoolean isSynchronized = new AtomicBoolean(false);
    //NTP同步成功后，SystemClock.elapsedRealtime达到此值前不再同步，NTP频率不得大于TIME_PERIOD
    private long expiresTimeNTP = 0;
    public int ntpServerSelector = 0;
    private Context context;
    private Lock lock = new ReentrantLock();

    private ServerTimeModule() {
    }

    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static ServerTimeModule sharedInstance() {
        if (sInstance == null) {
            sInstance = new ServerTimeModule();

        }
        return sInstance;
    }

    /**
     * Applies the server time carried by a primary app config event. It returns early on a null
     * notification, a different payload type, a fresh NTP result, a local config, a missing time
     * or a negative request time.
     */
    private GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {
        @Override
        public void onNotification(GPCNotification notification) {
            // The lock is taken before the monitor, in the same order as the NTP task, which
            // holds the lock when updateServerTime takes the monitor.
            lock.lock();
            try {
                synchronized (ServerTimeModule.this) {
                    if (notification == null || notification.getObject() == null) {
                        return;
                    }

                    if (!(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
                        return;
                    }
                    // An NTP success within the last TIME_PERIOD wins over config time, so a
                    // config arriving during that window leaves the offset untouched.
                    if (SystemClock.elapsedRealtime() < expiresTimeNTP) {
                        LogUtils.d(TAG, "last NTP Success Time in time period，ignore appconfig time.");
                        return;
                    }
                    LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
                    LogUtils.d(TAG, "rec Primary AppConfig notify.");
                    // A locally stored config carries no server-supplied time, so its time is not
                    // used.
                    if (event.getPrimaryAppConfig().isLocalConfig()) {
                        LogUtils.d(TAG, "local time.");
                        return;
                    }

                    if (event.getTime() == null) {
                        LogUtils.e(TAG, "Primary config time is null");
                        return;
                    }

                    if (event.getRequestTime() < 0) {
                        LogUtils.e(TAG, "RequestTime less than 0.");
                        return;
                    }
                    LogUtils.d(TAG, "server time:" + event.getTime().getTimestamp() + ",request time:" + event.getRequestTime());
                    // Seconds, the config timestamp's unit (the device clock when it has none); it is
                    // multiplied by 1000 to give milliseconds, the unit used by the NTP path and by
                    // getSeverTimestamp.
                    long timestamp = event.getTime().getTimestamp() == null ? System.currentTimeMillis() / 1000 : event.getTime().getTimestamp();
                    // The request time is passed as the round trip, so half of it is added to the
                    // offset.
                    updateServerTime(timestamp * 1000, event.getRequestTime());
                    ServerTimeModule.this.isSynchronized.set(true);
                    LogUtils.d(TAG, "severOffsetTimestamp:" + severOffsetTimestamp);
                }
            } finally {
                lock.unlock();
            }
        }
    };

    /**
     * Server time in milliseconds: for example, an offset of 800050 at elapsedRealtime 210000
     * gives 1010050. Before isSynchronizedServerTime is true the offset is 0, so this returns
     * plain uptime.
     */
    public synchronized long getSeverTimestamp() {
        return severOffsetTimestamp + SystemClock.elapsedRealtime();
    }

    public void setSeverOffsetTimestamp(long severOffsetTimestamp) {
        this.severOffsetTimestamp = severOffsetTimestamp;
    }

    public long getSeverOffsetTimestamp() {
        return severOffsetTimestamp;
    }

    public AtomicBoolean getIsSynchronized() {
        return isSynchronized;
    }

    public void setIsSynchronized(AtomicBoolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public long getExpiresTimeNTP() {
        return expiresTimeNTP;
    }

    public void setExpiresTimeNTP(long expiresTimeNTP) {
        this.expiresTimeNTP = expiresTimeNTP;
    }

    public int getNtpServerSelector() {
        return ntpServerSelector;
    }

    public void setNtpServerSelector(int ntpServerSelector) {
        this.ntpServerSelector = ntpServerSelector;
    }

    public GPCNotificationCenter.Observer getObserver() {
        return observer;
    }

    public void setObserver(GPCNotificationCenter.Observer observer) {
        this.observer = observer;
    }

    /**
     * Becomes true after the first successful NTP or config update; nothing in this class sets it
     * back to false.
     */
    public synchronized boolean isSynchronizedServerTime() {
        return this.isSynchronized.get();
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        this.context = context;
        // Config events are only received once this registration runs; onDestroy removes the
        // observer under the same key.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", observer);
    }

    @Override
    public synchronized void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", observer);
    }

    @Override
    public void onGameIdChange(String previous, String current) {

    }

    @Override
    public void onUserIdChange(String previous, String current) {

    }

    @Override
    public void onSessionIdChange(String previous, String current) {

    }

    /**
     * Starts an NTP sync unless another caller holds the lock or the last success is still within
     * TIME_PERIOD. It returns without waiting for the query to finish.
     */
    public synchronized void syncServerTime() {
        LogUtils.d(TAG, "syncServerTime");
        // With tryLock, a concurrent call returns at once instead of queueing a second query.
        if (!lock.tryLock()) {
            return;
        }
        try {
            LogUtils.d(TAG, "in lock");
            if (SystemClock.elapsedRealtime() < expiresTimeNTP) {
                LogUtils.d(TAG, "last NTP Success Time in time period.");
                return;
            }
            SDKTask task = new SDKTask();
            task.excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Void>() {
                @Override
                public Void run() throws Exception {
                    LogUtils.d(TAG, "start task");
                    // The runnable takes the same lock again. Because the lock is reentrant, this
                    // succeeds at once on the calling thread; on another thread it waits until
                    // syncServerTime releases the lock.
                    lock.lock();
                    try {
                        LogUtils.d(TAG, "start task in lock");
                        LogUtils.d(TAG, "Sync Server Time NTP.");
                        NTPServer.clearCachedInfo();
                        NTPServer ntpServer = new NTPServer();
                        long timeRequest = System.currentTimeMillis();
                        ntpServer.withConnectionTimeout(NTP_SERVER_TIME_OUT);
                        String serverHost = NTP_SERVER.get(ntpServerSelector);
                        LogUtils.d(TAG, "NTP Server:" + serverHost);
                        ntpServer.initialize(serverHost);
                        // The wall-clock duration of initialize serves as the round trip for the
                        // offset correction.
                        long timeRequestSpend = System.currentTimeMillis() - timeRequest;
                        long timestamp = ServerClock.now().getTime();
                        LogUtils.d(TAG, "server time:" + timestamp + ",request time:" + timeRequestSpend);

                        // The expiry is set only on success, so a failed query leaves the old
                        // expiry and the next call may retry immediately.
                        expiresTimeNTP = SystemClock.elapsedRealtime() + TIME_PERIOD;
                        updateServerTime(timestamp, timeRequestSpend);
                        // Other components learn of the new server time through a "time_sync"
                        // notification that carries the millisecond timestamp.
                        GPCNotification notification = new GPCNotification("time_sync", timestamp);
                        ModulesManager.notificationCenter().postNotification(notification);
                        isSynchronized.set(true);
                    } catch (IOException e) {
                        // Only IOException moves to the next host; other exceptions leave the
                        // selector unchanged and propagate out of run.
                        LogUtils.e(TAG, "", e);
                        // fall back to the next NTP server for the following attempt
                        if (ntpServerSelector + 1 < NTP_SERVER.size()) {
                            // The selector stops at the last index: with three hosts it goes 0, 1,
                            // 2 and then stays on 2 for every later attempt.
                            ntpServerSelector++;
                        }

                    } finally {
                        lock.unlock();
                    }
                    return null;
                }
            }, null);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The offset is serverTime - elapsedRealtime + consumingTime/2 (integer division), which
     * treats the server as replying halfway through the round trip. For example, serverTime
     * 1000000, elapsedRealtime 200000 and consumingTime 100 give 800050.
     */
    public synchronized void updateServerTime(long serverTime, long consumingTime) {
        this.severOffsetTimestamp = serverTime - SystemClock.elapsedRealtime() + consumingTime / 2;
    }

    static {
        NTP_SERVER.add("time.google.com");
        NTP_SERVER.add("time.apple.com");
        NTP_SERVER.add("time.windows.com");
    }
}
