package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

import java.io.File;

/**
 * The SDK's folders, all under the app's own storage.
 */
public class PathModule extends BaseModule {
    private String rootDir;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        rootDir = new File(context.getFilesDir(), "gpc").getAbsolutePath();
    }

    public String getCacheRootDir() {
        return dir("cache");
    }

    public String getLogStrogeDir() {
        return dir("log");
    }

    public String getTempDir() {
        return dir("temp");
    }

    /**
     * The data cache folder, ending with "/": a cache name appended to it is the folder that
     * getDataCacheFilePath puts that cache's files in.
     */
    public String getDataCachePath() {
        return dir("cache/data") + "/";
    }

    public String getDataCacheFilePath(String cacheName, String fileName) {
        return getDataCachePath() + cacheName + "/" + fileName;
    }

    private String dir(String name) {
        File dir = new File(rootDir, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
