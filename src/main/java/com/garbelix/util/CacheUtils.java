/*
 * Runs cache file I/O on SDKTask's worker pool and reports each outcome to a listener on that
 * worker thread. Each method wraps one blocking operation in an SDKTaskRunnable, then turns its
 * result into a GPCException and a value. A read fails only when it throws. A write or clear fails
 * whenever its result is not true.
 */
package com.garbelix.util;

import com.garbelix.sdk.error.GPCException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads, writes and clears text cache files on a worker thread. The exception handed to a listener
 * is never null: GPCException.noneException() on success.
 */
public class CacheUtils {
    /** Codes of a failed read, write and clear. */
    public static final String READ_FAILED = "1001";
    public static final String WRITE_FAILED = "1002";
    public static final String CLEAR_FAILED = "1003";

    public interface ReadCacheListener {
        /**
         * data is null when nothing is cached at the path.
         */
        void onComplete(GPCException ex, String data);
    }

    public interface WriteCacheListener {
        void onComplete(GPCException ex, boolean isSuccess);
    }

    public interface ClearCacheListener {
        void onComplete(GPCException ex, boolean isSuccess);
    }

    public static void readCacheAync(final String path, final ReadCacheListener listener) {
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<String>() {
            @Override
            public String run() throws Exception {
                File file = new File(path);
                // A missing path or a folder gives null without an error, so the listener sees
                // noneException with null data. The text is decoded as UTF-8, the same charset
                // writeCacheAync encodes with.
                return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            }
        }, new SDKTask.SDKTaskCallback<String>() {
            @Override
            public void onFinished(String result, Exception error) {
                // On READ_FAILED the data is null, because SDKTask leaves the result unset when
                // run throws.
                listener.onComplete(error == null ? GPCException.noneException() : GPCException.exception(READ_FAILED), result);
            }
        });
    }

    public static void writeCacheAync(final String path, final String data, final WriteCacheListener listener) {
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Boolean>() {
            @Override
            public Boolean run() {
                // Passing "" as fileName makes FileHelper write to exactly this path and create
                // its parent folders. A null File from FileHelper means the write failed.
                return FileHelper.writeSDFromInput(path, "", new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8))) != null;
            }
        }, new SDKTask.SDKTaskCallback<Boolean>() {
            @Override
            public void onFinished(Boolean result, Exception error) {
                // Boolean.TRUE.equals treats a null result as failure, with no unboxing
                // NullPointerException. SDKTask leaves the result null when run throws, for
                // example when data is null.
                boolean ok = Boolean.TRUE.equals(result);
                listener.onComplete(ok ? GPCException.noneException() : GPCException.exception(WRITE_FAILED), ok);
            }
        });
    }

    /**
     * Deletes the file or folder at the path with all it holds.
     */
    public static void clearSpecifiedCacheAync(final String path, final ClearCacheListener listener) {
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Boolean>() {
            @Override
            public Boolean run() {
                // deleteDirectory reports success only when nothing is left at the path, so
                // clearing a path that is already missing also succeeds.
                return FileUtils.deleteDirectory(path);
            }
        }, new SDKTask.SDKTaskCallback<Boolean>() {
            @Override
            public void onFinished(Boolean result, Exception error) {
                boolean ok = Boolean.TRUE.equals(result);
                listener.onComplete(ok ? GPCException.noneException() : GPCException.exception(CLEAR_FAILED), ok);
            }
        });
    }
}
