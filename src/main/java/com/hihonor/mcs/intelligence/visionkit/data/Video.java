/*
 * Holds a video path and a source code, and checks whether the video at that path is acceptable.
 * checkVideoValid opens the path through VideoUtils, reads the duration and frame size with
 * MediaMetadataRetriever, and releases the retriever once reading ends. The video passes only if
 * its duration lies between the given minimum and maximum and its shorter frame side is between
 * 144 and 2160 pixels. It returns 210 on success and 200 on every failure, including a null path,
 * a retriever error and metadata that cannot be parsed.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.VideoUtils;

import java.io.IOException;

/**
 * Video
 */
public class Video {
    private static final String TAG = "Video";

    /**
     * Returned by checkVideoValid when every check passes.
     */
    private static final int AIRESULT_INPUT_VALID = 210;
    /**
     * Inclusive bounds, in pixels, for the shorter of frame width and height.
     */
    private static final int FRAME_WIDTH_MAX = 2160;
    private static final int FRAME_WIDTH_MIN = 144;

    // 校验失败时的结果码
    private static final int RESULT_INVALID = 200;

    private String mPath;
    // /视频来源
    private int mVideoSource;

    // /获取视频传入路径
    public String getPath() {
        return this.mPath;
    }

    /**
     * Set video path
     *
     * @param path video path
     */
    public void setPath(String path) {
        this.mPath = path;
    }

    /**
     * Get video source
     *
     * @return video source
     */
    public int getVideoSource() {
        return this.mVideoSource;
    }

    /**
     * Set video source
     *
     * @param mVideoSource mVideoSource
     */
    public void setVideoSource(int mVideoSource) {
        this.mVideoSource = mVideoSource;
    }

    /**
     * Convert the input video path to Uri.
     *
     * @param path path to be converted
     * @return Uri
     */
    public Uri convertPathToUri(String path) {
        // Uri.parse does not validate the string, so any path, even one without a scheme, yields a
        // Uri.
        return Uri.parse(path);
    }

    /**
     * Whether the video is empty
     *
     * @param videoPath videoPath
     * @return true if the path is not null
     */
    private boolean checkVideoNotNull(String videoPath) {
        if (videoPath == null) {
            VisionLog.error(TAG, "Input video is null");
            return false;
        }
        return true;
    }

    /**
     * 校验视频：时长需在给定范围内，短边不小于144像素且不大于2160像素。
     *
     * @param mcontext context
     * @param videoLenLimit 最大时长
     * @param videoLenLimits 最小时长
     * @return 校验通过返回210，否则返回200
     */
    public int checkVideoValid(Context mcontext, int videoLenLimit, int videoLenLimits) {
        // A null path fails before any retriever is created, so there is nothing to release.
        if (this.mPath == null) {
            return RESULT_INVALID;
        }
        String strDuration = null;
        long duration = 0;
        String strWidth = null;
        String strHeight = null;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(VideoUtils.getFileDescriptor(mPath, mcontext));
            strDuration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // 获取宽高
            strHeight = metadataRetriever.extractMetadata(19);
            strWidth = metadataRetriever.extractMetadata(18);
        } catch (IllegalArgumentException e) {
            VisionLog.error(TAG, "IllegalArgumentException");
            return RESULT_INVALID;
        } catch (IllegalStateException e) {
            VisionLog.error(TAG , e.getMessage());
            return RESULT_INVALID;
        } finally {
            // Runs on every exit from the try, including the returns in the catch blocks, so the
            // retriever is released whether or not metadata was read.
            VideoUtils.close();
            release(metadataRetriever);
        }
        VisionLog.debug(TAG, "duration of the video selected, onActivityResult: " + strDuration);
        try {
            // A missing duration leaves strDuration null, which Long.parseLong rejects with
            // NumberFormatException, giving code 200. Both bounds are inclusive, so a duration
            // equal to either limit passes.
            duration = Long.parseLong(strDuration) + duration;
            if (duration < videoLenLimits || duration > videoLenLimit) {
                VisionLog.error(TAG, "Invalid video length, less than 5s or larger than 10min");
                return RESULT_INVALID;
            }
            // 获取视频短边
            int shortSide = Math.min(Integer.parseInt(strHeight), Integer.parseInt(strWidth));

            // Only the shorter side is tested, so orientation does not matter: 1920x1080 gives
            // 1080 and passes, 3840x2160 gives 2160 and passes, and 256x128 gives 128 and fails.
            if (shortSide >= FRAME_WIDTH_MIN && shortSide <= FRAME_WIDTH_MAX) {
                return AIRESULT_INPUT_VALID;
            } else {
                VisionLog.error(TAG, "Video is smaller than 144 or larger than 2160");
                return RESULT_INVALID;
            }
        } catch (NumberFormatException e) {
            VisionLog.error(TAG, e.getMessage());
            return RESULT_INVALID;
        }
    }

    /**
     * 释放
     *
     * @param metadataRetriever retriever to release
     */
    private void release(MediaMetadataRetriever metadataRetriever) {
        try {
            // A failure here is only logged, so it never changes the result that checkVideoValid
            // returns.
            metadataRetriever.release();
        } catch (IOException e) {
            VisionLog.error(TAG, "IOException");
        }
    }
}
