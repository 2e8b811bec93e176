/*
 * Holds a video path and a source number, and checks that the video behind the path has an allowed
 * duration and shorter side. checkVideoValid gets a file descriptor for the path from VideoUtils,
 * reads duration, width and height as strings with MediaMetadataRetriever, releases the retriever,
 * then parses and compares the values. It returns 210 when the checks pass and 200 when the path
 * is missing, the metadata cannot be read or parsed, or a check fails.
 */
package com.hihonor.aipluginengine.vision.common;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Video input source.
 */
public class InputVideo {
    private static final String TAG = "Video";

    /**
     * Limits apply to the shorter side of the frame, in pixels, and both bounds are inclusive.
     */
    private static final int FRAME_WIDTH_MIN = 144;

    private static final int FRAME_WIDTH_MAX = 2160;

    /**
     * Status returned only when every check passes; each rejection in this class returns 200.
     */
    private static final int AIRESULT_INPUT_VALID = 210;

    private String mPath;

    private int mVideoSource;

    /**
     * getPath.
     *
     * @return path String
     */
    public String getPath() {
        return mPath;
    }

    /**
     * setPath.
     *
     * @param path String
     */
    public void setPath(String path) {
        mPath = path;
    }

    /**
     * getVideoSource.
     *
     * @return videoSource int
     */
    public int getVideoSource() {
        return mVideoSource;
    }

    /**
     * setVideoSource.
     *
     * @param videoSource int
     */
    public void setVideoSource(int videoSource) {
        mVideoSource = videoSource;
    }

    /**
     * Convert the video address to uri.
     *
     * @param path The path of the video.
     * @return uri address.
     */
    public Uri convertPathToUri(String path) {
        return Uri.parse(path);
    }

    private boolean checkVideoNotNull(String path) {
        if (path == null) {
            RunLog.e(TAG, "Input video is null");
            return false;
        }
        return true;
    }

    /**
     * Verify that the length and frame width of the video are legal.
     *
     * @param context activity context.
     * @param maxDuration maximum allowed duration
     * @param minDuration minimum allowed duration
     * @return status code.
     */
    public int checkVideoValid(Context context, int maxDuration, int minDuration) {
        // With no path set, the method rejects before opening any file.
        if (mPath == null) {
            return 200;
        }
        String videoDuration;
        String videoWidth;
        String videoHeight;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            FileDescriptor fileDescriptor = VideoUtils.getFileDescriptor(mPath, context);
            retriever.setDataSource(fileDescriptor);
            videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (IllegalArgumentException e) {
            RunLog.e(TAG, "IllegalArgumentException");
            return 200;
        } catch (IllegalStateException e1) {
            RunLog.e(TAG, e1.getMessage());
            return 200;
        } finally {
            // Runs on success and on both caught failures, so the retriever is released before the
            // values are parsed.
            VideoUtils.close();
            release(retriever);
        }

        RunLog.v(TAG, "duration of the video selected, onActivityResult: " + videoDuration);

        try {
            // Duration is in milliseconds; with minDuration 5000 and maxDuration 600000, a 4000 ms
            // clip is rejected and a 60000 ms clip passes.
            long duration = Long.parseLong(videoDuration);
            if (duration + 0 < minDuration || duration + 0 > maxDuration) {
                RunLog.e(TAG, "Invalid video length, less than 5s or larger than 10min");
                return 200;
            }
            int height = Integer.parseInt(videoHeight);
            int width = Integer.parseInt(videoWidth);
            // For 1920x1080 the shorter side is 1080, which passes; for 1280x100 it is 100, which
            // is below 144 and rejected.
            int frameWidth = Math.min(width, height);
            if (frameWidth < FRAME_WIDTH_MIN || frameWidth > FRAME_WIDTH_MAX) {
                RunLog.e(TAG, "Video is smaller than 144 or larger than 2160");
                return 200;
            }
        } catch (NumberFormatException e) {
            RunLog.e(TAG, e.getMessage());
            return 200;
        }
        return AIRESULT_INPUT_VALID;
    }

    private void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            RunLog.e(TAG, "IOException");
        }
    }
}
