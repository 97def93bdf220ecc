/*
 * Uploads the device's log files for listed VIP users when an "upload_vip_log" notification
 * arrives. The notification carries a list of user ids; if the current session user is in it and
 * the last fully successful upload is at least five minutes old, a background task copies the log
 * storage directory into LogTempStub's temp directory, zips each file there and submits every .zip
 * as a separate incident. Only when all submissions report success is the temp directory deleted
 * and the time stored in StorageStub for that user. The observer is registered in onCreate and
 * removed in onDestroy.
 */
package app.stub;

import android.content.Context;
import android.os.Build;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogStub extends BaseStub {

    private static final String TAG = "LogStub";
    /**
     * Joined with the user id to form the storage key, e.g. user "42" uses "last_upload_time_42".
     */
    private static final String LAST_UPLOAD_KEY_PREFIX = "last_upload_time_";
    private static final int UPLOAD_INTERVAL_MS = 300000; // 5min = 300s = 300000ms
    public Context context;

    private GPCNotificationCenter.Observer notificationObserver = new GPCNotificationCenter.Observer() {
        @Override
        public void onNotification(GPCNotification notification) {
            GPCSession session = GPCSessionManager.sharedInstance().currentSession();
            // Unchecked cast; the notification object is treated as a list of user id strings.
            List<String> vips = (List<String>) notification.getObject();
            if (session == null || vips == null) {
                LogUtils.d(TAG, "session == null || vips == null");
                return;
            }

            final String userId = session.getUserId();
            if (!isVip(vips, userId)) {
                LogUtils.d(TAG, "current userId is not vip.userId:" + userId);
                return;
            }

            // Example: stored 1,000,000 and now 1,200,000 gives a gap of 200,000, under 300,000,
            // so nothing runs; at 1,300,000 the gap equals the interval and the upload starts.
            long lastUploadTime = readLastUploadTime(userId);
            if (System.currentTimeMillis() - lastUploadTime < UPLOAD_INTERVAL_MS) {
                LogUtils.d(TAG, "last upload time is " + lastUploadTime + ", Stop upload.");
                return;
            }

            LogUtils.d(TAG, "start upload task.");

            // File work runs through SDKTask off this callback; userId is final so the task and
            // later callbacks use the user seen when the notification arrived.
            SDKTask sdkTask = new SDKTask();
            sdkTask.excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Void>() {

                @Override
                public Void run() throws Exception {
                    String srcPath = ModulesManager.pathModule().getLogStrogeDir();
                    String destPath = LogTempStub.getInstance().getLogTempDir();
                    LogUtils.d(TAG, "srcPath:" + srcPath);
                    LogUtils.d(TAG, "destPath:" + destPath);

                    // The previous temp directory is removed first so leftovers from an earlier or
                    // failed run are not uploaded again.
                    FileUtils.deleteDirectory(destPath);
                    File destDir = FileUtils.createDirectory(destPath);
                    // prepare logs
                    prepareLogs(srcPath, destPath);

                    // Checked only after prepareLogs; if the directory is missing the task stops
                    // without submitting anything.
                    if (destDir == null || !destDir.exists() || !destDir.isDirectory()) {
                        LogUtils.e(TAG, "destDir is error.maybe not exists.");
                        return null;
                    }

                    File[] files = destDir.listFiles();
                    if (files == null) {
                        LogUtils.e(TAG, "destDir is not any file exist.");
                        return null;
                    }

                    UploadBatch batch = new UploadBatch();

                    // Only archives are submitted; the unzipped copies that prepareLogs leaves
                    // beside them are skipped.
                    for (File f : files) {
                        if (f.getName().endsWith(".zip")) {
                            LogUtils.d(TAG, "upload zip:" + f.getAbsolutePath());
                            batch.files.add(f);
                        } else {
                            LogUtils.d(TAG, "ignore file:" + f.getAbsolutePath());
                        }
                    }

                    // With no .zip files the batch is empty, nothing is submitted and the upload
                    // time is not recorded.
                    submitBatch(userId, batch);
                    return null;
                }
            }, null);
        }
    };

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);
        // Kept for submitIncident, which reads the app version name from it.
        this.context = context;
        ModulesManager.notificationCenter().addObserver("upload_vip_log", notificationObserver);
    }

    @Override
    public void onStartUp(GPCConfigurationProvider configurationProvider) {

    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further notifications from starting uploads once the context
        // is cleared.
        ModulesManager.notificationCenter().removeObserver("upload_vip_log", notificationObserver);
        context = null;
        super.onDestroy();
    }

    private long readLastUploadTime(String userId) {
        return StorageStub.getInstance().getLong(LAST_UPLOAD_KEY_PREFIX + userId);
    }

    private void markUploadedNow(String userId) {
        StorageStub.getInstance().put(LAST_UPLOAD_KEY_PREFIX + userId, System.currentTimeMillis());
    }

    private void prepareLogs(String srcPath, String destPath) {
        // A failed copy is only logged; zipping still runs on whatever reached the destination.
        if (!FileUtils.copyDir(srcPath, destPath)) {
            LogUtils.e(TAG, "copy " + srcPath + " to " + destPath + " failed!");
        }

        File destDir = new File(destPath);
        if (destDir.isDirectory()) {
            File[] files = destDir.listFiles();
            if (files == null) {
                LogUtils.e(TAG, "destPath not exist any files.");
                return;
            }
            for (File f : files) {
                // Each entry without a .zip suffix gets a sibling archive, e.g. app.log gains
                // app.log.zip; existing archives are left alone and the originals stay in place.
                if (!f.getName().endsWith(".zip")) {
                    if (!FileUtils.zip(f, new File(f.getAbsolutePath() + ".zip"))) {
                        LogUtils.e(TAG, "zip " + f.getAbsolutePath() + " failed");
                    }
                }
            }
        }
    }

    /**
     * Linear scan comparing each listed id with the current user id by equals.
     */
    private boolean isVip(List<String> vips, String currentUserID) {
        for (String vip : vips) {
            if (vip.equals(currentUserID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts successful callbacks for one upload run; the task fills files before submitBatch and
     * completed only grows.
     */
    public static class UploadBatch {
        public List<File> files = new ArrayList<>();
        public int completed = 0;

        private UploadBatch() {}

        /**
         * True once every file has reported success; an empty batch is never checked because no
         * callback runs.
         */
        synchronized public boolean allDone() {
            return files.size() == completed;
        }

        synchronized public void markOneDone() {
            completed++;
        }
    }

    /**
     * Submits every file at once without waiting; failed callbacks are ignored, so one failure
     * keeps allDone false, no time is stored and a later notification can upload again.
     */
    private void submitBatch(final String userId, final UploadBatch batch) {
        for (File f : batch.files) {
            submitIncident(userId, f, new GPCIncidentCollector.IncidentListener() {
                @Override
                public void onFinished(GPCException ex, boolean success, String status, String id) {
                    if (success) {
                        batch.markOneDone();

                        // Example: with three zips, the third successful callback brings completed
                        // to 3, equal to files.size(), so cleanup and the timestamp happen then.
                        if (batch.allDone()) {
                            LogUtils.d(TAG, "all log files upload success.time:" + System.currentTimeMillis());
                            FileUtils.deleteDirectory(LogTempStub.getInstance().getLogTempDir());
                            markUploadedNow(userId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one incident per file with the user, game id, device model, guest device id and app
     * version, attaching the file itself, and uses a new collector for each.
     */
    private void submitIncident(String userId, File file, final GPCIncidentCollector.IncidentListener listener) {
        GPCIncident incident = new GPCIncident();
        incident.setUserId(userId);
        incident.setGid(GPCConfigurationManager.sharedInstance().configuration().getGameId());
        incident.setDeviceMode(Build.MODEL);
        incident.setDeviceId(ModulesManager.dataCenterModule().getGuestDeviceId());
        incident.setGameVersion(DeviceUtil.getAppVersionName(this.context));
        incident.setDevicePlatform(3);
        incident.setPostFile(file);

        GPCIncidentCollector collector = new GPCIncidentCollector();
        collector.saveIncident(incident, new GPCIncidentCollector.IncidentListener() {
            @Override
            public void onFinished(GPCException ex, boolean success, String status, String id) {
                LogUtils.d(TAG, "GPCIncidentCollector result : success:" + success + ", ex:" + ex.getCode());
                listener.onFinished(ex, success, status, id);
            }
        });
    }
}
