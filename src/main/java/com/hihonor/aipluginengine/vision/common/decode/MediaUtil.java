/*
 * Reads a video file's metadata and frames through one MediaMetadataRetriever, opened in the
 * constructor on the given path. Duration, frame count and rotation are read once as strings, and
 * their getters fall back to "0" or 0 when the value is missing. decodeFrame and getFrames use the
 * retriever until release clears it, after which they return null. getVideoFrameRate instead opens
 * a fresh MediaExtractor on every call and falls back to 30 fps.
 */
package com.hihonor.aipluginengine.vision.common.decode;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.IOException;
import java.util.List;

/**
 * 媒体文件处理
 *
 */
public class MediaUtil {
    private static final int DEFAULT_FRAME_RATE = 30;
    private static final String TAG = "MediaUtil";
    private String mFileLength;
    private String mFrameCount;
    private String mRotation;
    private MediaMetadataRetriever mRetriever;
    private String mVideoFile;

    /**
     * MediaUtil
     *
     * @param videoFilePath String
     */
    public MediaUtil(String videoFilePath) {
        // An empty path is only logged, and setDataSource is still called with it, so any
        // exception it raises reaches the caller.
        if (TextUtils.isEmpty(videoFilePath)) {
            RunLog.e(TAG, "videoFilePath is null");
        }
        mVideoFile = videoFilePath;
        mRetriever = new MediaMetadataRetriever();
        mRetriever.setDataSource(mVideoFile);
        mFileLength = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        mFrameCount = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        mRotation = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    /**
     * 获取视频帧率，获取不到时返回默认帧率
     *
     * @return 帧率
     */
    public int getVideoFrameRate() {
        MediaExtractor extractor = new MediaExtractor();
        int videoFrameRate = DEFAULT_FRAME_RATE;
        try {
            extractor.setDataSource(mVideoFile);
            int trackCount = extractor.getTrackCount();
            for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
                // Every video track is checked, so when several tracks carry a frame rate, the
                // last one found wins.
                if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        videoFrameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            // On IOException the default of 30 is returned.
            RunLog.e(TAG, "获取帧率异常！");
        } finally {
            // The extractor is released in finally, so it is freed on the error path too.
            extractor.release();
        }

        return videoFrameRate;
    }

    /**
     * getFileLength
     *
     * @return String
     */
    public String getFileLength() {
        if (TextUtils.isEmpty(mFileLength)) {
            return "0";
        }
        return mFileLength;
    }

    /**
     * decodeFrame
     *
     * @param usTime long
     * @return Bitmap
     */
    public Bitmap decodeFrame(long usTime) {
        if (mRetriever == null) {
            return null;
        }
        // usTime is in microseconds (1500000 is 1.5 s), and CLOSEST_SYNC returns the sync frame
        // nearest that time, which may not be the exact frame.
        return mRetriever.getFrameAtTime(usTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /**
     * getFrames
     *
     * @param index  int
     * @param frames int
     * @return List
     */
    public List<Bitmap> getFrames(int index, int frames) {
        if (mRetriever == null) {
            return null;
        }
        // Returns frames consecutive frames starting at frame index index.
        return mRetriever.getFramesAtIndex(index, frames);
    }

    /**
     * getFrameCount
     *
     * @return int
     */
    public int getFrameCount() {
        if (TextUtils.isEmpty(mFrameCount)) {
            return 0;
        }
        // A non-numeric metadata value would throw NumberFormatException here.
        return Integer.parseInt(mFrameCount);
    }

    /**
     * getRotation
     *
     * @return int
     */
    public int getRotation() {
        if (TextUtils.isEmpty(mRotation)) {
            return 0;
        }
        // Rotation is in degrees, so a metadata value of "90" returns 90.
        return Integer.parseInt(mRotation);
    }

    /**
     * release
     */
    public void release() {
        if (mRetriever != null) {
            try {
                mRetriever.release();
            } catch (IOException e) {
                RunLog.e(TAG, "释放MediaMetadataRetriever异常！");
            }
            // Clearing the field makes later release calls do nothing and makes decodeFrame and
            // getFrames return null.
            mRetriever = null;
        }
    }
}
