/*
 * Opens a read-only descriptor for a content URI string and keeps the owning ParcelFileDescriptor
 * in one static field, so that close can release it later. The field holds only the latest opened
 * descriptor. Each getFileDescriptor call should therefore be followed by close before the next
 * open.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * VideoUtils 工具类
 *
 */
public class VideoUtils {
    private static final String TAG = VideoUtils.class.getSimpleName();

    /**
     * Shared by getFileDescriptor and close; it is null whenever nothing is open.
     */
    private static ParcelFileDescriptor pfd = null;

    /**
     * getFileDescriptor
     *
     * @param mediaPath mediaPath
     * @param context context
     * @return FileDescriptor
     */
    public static FileDescriptor getFileDescriptor(String mediaPath, Context context) {
        // Cleared first so that a failed open leaves null here, and the check below then returns
        // null rather than an earlier descriptor.
        pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(Uri.parse(mediaPath), "r");
        } catch (FileNotFoundException e) {
            RunLog.e(TAG, "Load File: Load file failed ! ");
        } catch (SecurityException e) {
            RunLog.e(TAG, "Load File: No permission ! ");
        }
        // Both caught exceptions reach this check, so the caller gets null for a missing file, for
        // denied access, or when the resolver returns null.
        if (pfd == null) {
            RunLog.w(TAG, "openFileDescriptor error");
            return null;
        }
        return pfd.getFileDescriptor();
    }

    /**
     * 关闭文件
     */
    public static void close() {
        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
                RunLog.e(TAG, e.getMessage());
            }
        }
        // Reset even when close threw, so a repeated close call does nothing.
        pfd = null;
    }
}
