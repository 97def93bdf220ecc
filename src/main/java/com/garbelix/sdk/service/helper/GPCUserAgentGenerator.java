/*
 * Builds the User-Agent from the SDK version text, the Android release and the device model.
 */
package com.garbelix.sdk.service.helper;

import android.os.Build;

import com.garbelix.util.VersionUtil;

/**
 * The SDK's User-Agent: "GPCSDK/v2.21.0.79 (Android 15; model)".
 */
public class GPCUserAgentGenerator {

    public String generate() {
        return VersionUtil.getSDKVersionUserAgent() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
