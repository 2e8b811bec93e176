/*
 * Opens a read-only descriptor for a URI and keeps its ParcelFileDescriptor in one static field so
 * close() can release it later. Callers call getFileDescriptor, use the descriptor, then call
 * close(); only the most recently opened descriptor is held.
 */
package com.hihonor.aipluginengine.vision.common;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 文件视频工具类
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";
    /**
     * Owns the returned FileDescriptor; once closed, the raw descriptor handed out is no longer
     * valid.
     */
    private static ParcelFileDescriptor pfd;

    /**
     * 得到视频fd
     *
     * @param videoPath 视频路径
     * @param context   Context
     * @return 视频FileDescriptor
     */
    public static FileDescriptor getFileDescriptor(String videoPath, Context context) {
        pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(Uri.parse(videoPath), "r");
        } catch (FileNotFoundException e) {
            RunLog.e(TAG, "Load File: Load file failed ! ");
        } catch (SecurityException e) {
            RunLog.e(TAG, "Load File: No permission ! ");
        }
        if (pfd == null) {
            RunLog.w(TAG, "openFileDescriptor error");
            return null;
        }
        return pfd.getFileDescriptor();
    }

    /**
     * 关闭视频fd
     */
    public static void close() {
        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
                RunLog.e(TAG, e.getMessage());
            }
        }
        // Cleared even after a failed close so a repeated close() does nothing.
        pfd = null;
    }
}
