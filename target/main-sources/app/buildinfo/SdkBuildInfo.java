package app.buildinfo;

/**
 * Compile-time constants; callers inline them, so changing one needs callers rebuilt.
 */
public final class SdkBuildInfo {

    public static final boolean    DEBUG        = false;
    public static final String     BUILD_TYPE   = "release";
    public static final String     VERSION_NAME = "v2.21.0";
    public static final int        VERSION_CODE = 79;
    public static final String     PACKAGE_NAME = "com.garbelix.sdk.misc";
    public static final int        BUILD_NUMBER = 79;

}
