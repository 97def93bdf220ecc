package com.garbelix.sdk.utils.modules;

import java.io.File;

/**
 * The SDK's caches on disk.
 */
public class CacheModule extends BaseModule {

    /** The folder of the HTTP response cache (under the path module's cache folder). */
    public File createHttpResponsCache() {
        return new File(ModulesManager.pathModule().getCacheRootDir(), "http");
    }
}
