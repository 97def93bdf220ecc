package com.garbelix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Deletes the folder (or file) and all it holds; true when nothing is left at the path.
     */
    public static boolean deleteDirectory(String path) {
        delete(new File(path));
        return !new File(path).exists();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The folder, made with its parents when missing; null when it can't be made.
     */
    public static File createDirectory(String path) {
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        LogUtils.e(TAG, "can't create " + path);
        return null;
    }

    /**
     * Copies the files and sub-folders of src into dest (made when missing).
     */
    public static boolean copyDir(String src, String dest) {
        File[] files = new File(src).listFiles();
        if (files == null || createDirectory(dest) == null) {
            return false;
        }
        boolean ok = true;
        for (File f : files) {
            File target = new File(dest, f.getName());
            if (f.isDirectory()) {
                ok &= copyDir(f.getAbsolutePath(), target.getAbsolutePath());
            } else {
                try (InputStream in = new FileInputStream(f)) {
                    ok &= FileHelper.writeSDFromInput(dest + "/", f.getName(), in) != null;
                } catch (IOException e) {
                    LogUtils.e(TAG, "copy " + f, e);
                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * Zips one file into zipFile, as a single entry under the file's name.
     */
    public static boolean zip(File file, File zipFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
             InputStream in = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(file.getName()));
            copy(in, out);
            out.closeEntry();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "zip " + file, e);
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
