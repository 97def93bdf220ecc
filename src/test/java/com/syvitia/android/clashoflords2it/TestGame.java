package com.syvitia.android.clashoflords2it;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared test helper: starts the game as Android does and reads what the engine was told.
 */
public class TestGame {

    /** Launches col (create, start, resume) and returns it. */
    public static col start() {
        return Robolectric.buildActivity(col.class).setup().get();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine calls logged so far, e.g. "adsVideoRewarded(3)", oldest first. */
    public static List<String> engineCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(jniCallback.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Forgets the engine calls logged so far. */
    public static void clearEngineCalls() {
        ShadowLog.clear();
    }
}
