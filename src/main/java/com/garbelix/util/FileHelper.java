/*
 * Writes an input stream to a file and creates its parent folders first; CacheUtils and
 * FileUtils.copyDir both write through it.
 */
package com.garbelix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Writes the stream to path + fileName (the folder is made when missing); null on failure.
     */
    public static File writeSDFromInput(String path, String fileName, InputStream input) {
        // path and fileName are joined as plain strings, so path must end with a separator when
        // fileName is not empty.
        File file = new File(path + fileName);
        File dir = file.getParentFile();
        if (dir != null) {
            // The result of mkdirs is ignored. If the folder still can't be made, opening the
            // stream throws and null is returned.
            dir.mkdirs();
        }
        // FileOutputStream truncates an existing file. The input stream is not closed here.
        try (OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(input, out);
            return file;
        } catch (IOException e) {
            LogUtils.e(TAG, "write " + file, e);
            return null;
        }
    }
}
