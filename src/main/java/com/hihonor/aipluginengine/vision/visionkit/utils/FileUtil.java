/*
 * Static helpers for files in the app: closing streams while only logging errors, copying one
 * asset into the app's files directory, deleting a file or a whole directory tree, and renaming
 * without overwriting. copyAssets relies on closeSilently to release the output stream before it
 * removes a half-written copy, and the other methods stand alone.
 */
package com.hihonor.aipluginengine.vision.visionkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Locale;

/**
 * FileUtil util
 */
public class FileUtil {
    private static final int BUFFER_SIZE = 2048;

    private static final int END_OF_STREAM = -1;

    private static final String TAG = "FileUtil";

    private FileUtil() {

    }

    /**
     * closeSilently
     *
     * @param closeable closeable
     */
    public static void closeSilently(Closeable closeable) {
        // Null is accepted and ignored, so callers can pass streams that were never opened.
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, String.format(Locale.ROOT, "closeSilently got exception: %s", e.getMessage()));
        }
    }

    /**
     * copyAssets
     *
     * @param context context
     * @param path path
     * @throws IOException IOException
     */
    public static void copyAssets(Context context, String path) throws IOException {
        // Only the last name of the asset path is kept, so asset "models/a.bin" is copied to
        // <filesDir>/a.bin, and assets with the same name in different folders map to the same
        // target.
        File file = new File(path);
        File moduleFile = new File(context.getFilesDir(), file.getName());
        // An existing target is never overwritten, whatever it holds, and the method then returns
        // without opening the asset.
        if (moduleFile.exists()) {
            return;
        }
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            outputStream = new FileOutputStream(moduleFile);
            // When the resources or the asset manager are missing, nothing is read and an empty
            // target file is left behind.
            if (context.getResources() != null && context.getResources().getAssets() != null) {
                inputStream = context.getResources().getAssets().open(path);
                byte[] buffer = new byte[BUFFER_SIZE];
                // Copies in 2048-byte chunks until read returns -1, and each write uses the count
                // actually read, so a short final chunk is not padded.
                int count = inputStream.read(buffer);
                while (count != END_OF_STREAM) {
                    outputStream.write(buffer, 0, count);
                    count = inputStream.read(buffer);
                }
            }
            // Closing inside the try lets a failing close reach the catch, which deletes the
            // target file.
            outputStream.close();
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            // A read or write failure is logged, the incomplete target file is removed and the
            // error is passed on to the caller.
            Log.e(TAG, e.getMessage());
            closeSilently(outputStream);
            moduleFile.delete();
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * deleteFiles
     *
     * @param path path
     * @return boolean
     */
    public static boolean deleteFiles(String path) {
        // NFKC normalization maps compatibility forms of characters, such as full-width letters,
        // to their plain forms before the path is used.
        String normalizedPath = Normalizer.normalize(path, Normalizer.Form.NFKC);
        // A separator is appended when missing, and the same path then serves both plain files and
        // directories.
        String dirPathPrefix = normalizedPath;
        if (!dirPathPrefix.endsWith(File.separator)) {
            dirPathPrefix = dirPathPrefix + File.separator;
        }
        File dirFile = new File(dirPathPrefix);
        // 如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        if (dirFile.isDirectory() && dirFile.listFiles() != null) {
            final File[] files = dirFile.listFiles();
            if (files != null) {
                // Children are deleted depth first by recursion, because a directory can only be
                // deleted once it is empty.
                for (File file : files) {
                    // 删除子文件
                    if (!deleteFiles(file.getPath())) {
                        // The first child that cannot be removed stops the whole walk with false,
                        // so files already deleted stay deleted and later siblings are left in
                        // place.
                        return false;
                    }
                }
            }
        }

        // 删除当前文件或空目录
        return dirFile.delete();
    }

    /**
     * rename file
     *
     * @param oldPath old path
     * @param newPath new path
     * @return is rename success
     */
    public static boolean renameFile(String oldPath, String newPath) {
        // A null or empty path on either side gives false before any file access.
        if (TextUtils.isEmpty(oldPath)) {
            return false;
        }
        if (TextUtils.isEmpty(newPath)) {
            return false;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // Renaming never replaces a file, so renaming a.tmp to a.bin returns false when a.bin
        // already exists.
        if (newFile.exists()) {
            return false;
        }
        // The result is that of File.renameTo, which is also false when the source does not exist.
        return oldFile.renameTo(newFile);
    }
}
