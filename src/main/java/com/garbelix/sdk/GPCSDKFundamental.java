/*
 * Process-wide debug flag, off until set; volatile, so a change on one thread is seen by reads on
 * others.
 */
package com.garbelix.sdk;

public class GPCSDKFundamental {
    private static volatile boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean isDebugMode) {
        debugMode = isDebugMode;
    }
}
