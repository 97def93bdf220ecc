/*
 * Holds the SDK version in a public mutable static and builds the name and user-agent strings from
 * it.
 */
package com.garbelix.util;

import com.garbelix.sdk.GPCVersion;

public class VersionUtil {

    public static GPCVersion version = new GPCVersion("v2.21.0", 79);

    public static String getSDKVersion() {
        return version.getGeneralName();
    }

    public static String getSDKVersionUserAgent() {

        // Produces "GPCSDK/" followed by the version's user-agent comment name.
        return "GPCSDK" + "/" + version.getUserAgentCommentVersionName();
    }
}
