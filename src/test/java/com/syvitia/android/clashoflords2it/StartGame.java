package com.syvitia.android.clashoflords2it;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (`mvn -q test-compile exec:java`): launches the game's Activity under
 * Robolectric as Android would, with the backend stand-in running, waits for the first engine
 * calls (about a minute) and prints what started.
 * Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartGame.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        col game = TestGame.start();
        // The rewarded ads make the first engine calls, a minute after AdMob has started.
        TestGame.idleUntil(() -> TestGame.engineCalls().stream().anyMatch(call -> call.startsWith("adsNewVideoLoadedType")), 90000);
        long end = System.currentTimeMillis() + 1000;
        TestGame.idleUntil(() -> System.currentTimeMillis() > end);

        System.out.println("started: " + game.getComponentName().flattenToShortString()
                + " (" + game.getString(R.string.app_name) + ")");
        System.out.println("backend stand-in: " + TestGame.backend().baseUrl());
        System.out.println("log (engine calls under tag " + jniCallback.TAG + "):");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + item.tag + ": " + item.msg);
        }
    }
}
