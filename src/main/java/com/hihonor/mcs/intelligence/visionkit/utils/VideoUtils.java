/*
 * Opens a read-only file descriptor for a URI through the caller's ContentResolver and keeps the
 * ParcelFileDescriptor in one static field shared by all callers. getFileDescriptor returns the
 * raw descriptor and close releases it, so the descriptor is usable only until close is called.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 视频处理工具类
 *
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";

    /**
     * Holds only the most recently opened descriptor; each getFileDescriptor call overwrites it.
     */
    private static ParcelFileDescriptor pfd;

    /**
     * 根据视频uri获取文件描述
     *
     * @param videoUri 视频uri
     * @param context 调用者上下文信息
     * @return 视频文件描述
     */
    public static FileDescriptor getFileDescriptor(String videoUri, Context context) {
        // Cleared first so that a failed open leaves null here and close then has nothing to
        // close.
        pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(Uri.parse(videoUri), "r");
        } catch (FileNotFoundException e) {
            VisionLog.error(TAG, "Load File: Load file failed ! ");
        } catch (SecurityException e) {
            VisionLog.error(TAG, "Load File: No permission ! ");
        }
        if (pfd == null) {
            VisionLog.warn(TAG, "openFileDescriptor error");
            return null;
        }
        return pfd.getFileDescriptor();
    }

    /**
     * 关闭pfd流
     */
    public static void close() {
        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
                VisionLog.error(TAG, e.getMessage());
            }
        }
        // Cleared even when close throws, so a repeated close does nothing.
        pfd = null;
    }
}
