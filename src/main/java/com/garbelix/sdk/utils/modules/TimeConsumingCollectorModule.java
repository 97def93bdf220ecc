/*
 * Measures elapsed time per session id: start records a start time, step appends named timestamps,
 * and stop returns the milliseconds since start. Sessions live in a concurrent map that exists
 * only from onPreInit onward. Before that, start and step do nothing and stop returns -1.
 * onDestroy replaces the map with an empty one.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.util.LogUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimeConsumingCollectorModule implements Module {

    private static final String TAG = "TimeConsumingCollectorModule";
    private ConcurrentHashMap<String, TimingSession> maps;

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        maps = new ConcurrentHashMap<>();
    }

    @Override
    public void onDestroy() {
        maps.clear();
        maps = new ConcurrentHashMap<>();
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
     * Starting an id that already exists replaces its session and resets its clock; only a warning
     * is logged.
     */
    public void start(String sessionId) {
        try {
            if (maps == null) {
                return;
            }
            if (maps.containsKey(sessionId)) {
                LogUtils.w(TAG, "key contains:" + sessionId);
            }
            TimingSession session = new TimingSession();
            maps.put(sessionId, session);
        } catch (Exception e) {
            LogUtils.d(TAG, "", e);
        }
    }

    public void step(String sessionId, String step) {
        try {
            if (maps == null) {
                return;
            }
            // A step on an unknown id creates the session, so that session's clock starts at the
            // first step. putIfAbsent keeps any session another thread inserted in the meantime.
            if (!maps.containsKey(sessionId)) {
                maps.putIfAbsent(sessionId, new TimingSession());
            }
            TimingSession session = maps.get(sessionId);
            session.addStep(step);
        } catch (Exception e) {
            LogUtils.d(TAG, "", e);
        }
    }

    /**
     * Returns -1 when the module is not initialized or the id is unknown. The session stays in the
     * map, so a later stop measures from the same start again; for example, a start at 1000 and a
     * stop at 1450 give 450.
     */
    public long stop(String sessionId) {
        try {
            if (maps == null || !maps.containsKey(sessionId)) {
                return -1;
            }
            TimingSession session = maps.get(sessionId);
            return System.currentTimeMillis() - session.startTime;
        } catch (Exception e) {
            LogUtils.d(TAG, "", e);
            return  -1;
        }
    }

    public static class TimingSession {

        public long startTime;
        public List<Step> steps;

        public TimingSession() {
            startTime = System.currentTimeMillis();
        }

        /**
         * Synchronized so that concurrent first steps create the list only once.
         */
        public synchronized void addStep(String stepName) {
            if (steps == null) {
                steps = new CopyOnWriteArrayList<>();
            }
            Step step = new Step(stepName);
            steps.add(step);
        }
    }

    public static class Step {
        public String stepName;
        public long startTime;

        public Step(String stepName) {
            startTime = System.currentTimeMillis();
            this.stepName = stepName;
        }
    }
}
