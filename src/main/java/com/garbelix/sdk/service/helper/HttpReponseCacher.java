/*
 * Stores each response body as a UTF-8 file named by the MD5 of its path with parameters, so any
 * key maps to a fixed-length file name; reads and writes log I/O errors instead of throwing them.
 */
package com.garbelix.sdk.service.helper;

import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Response bodies kept as files in the HTTP response cache folder, one per request path with
 * parameters (HTTPRequest.getPathWithParams()).
 */
public class HttpReponseCacher {
    private static final String TAG = "HttpReponseCacher";
    private final File directory;

    public HttpReponseCacher(File directory) {
        this.directory = directory;
    }

    /** The cached body of that path, or null. */
    public String readResponseFromCache(String pathWithParams) {
        File file = fileOf(pathWithParams);
        try {
            // A missing file, or a directory in its place, reads as null, the same as an I/O
            // error.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            LogUtils.e(TAG, "read cache", e);
            return null;
        }
    }

    public void writeResponseToCache(String pathWithParams, String body) {
        try {
            // Creates the folder on first write; its result is ignored, since a failing write
            // reports through the catch.
            directory.mkdirs();
            Files.write(fileOf(pathWithParams).toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e(TAG, "write cache", e);
        }
    }

    private File fileOf(String pathWithParams) {
        return new File(directory, new MD5().getMD5ofStr(pathWithParams));
    }
}
