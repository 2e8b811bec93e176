package com.hihonor.aipluginengine.vision.visionkit.image.detector;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.IOException;

/**
 * Video
 *
 */
public class Video {
    private static final String TAG = "Video";

    // the width of the frame is set to 144-2160
    private static final int FRAME_WIDTH_MIN = 144;

    private static final int FRAME_WIDTH_MAX = 2160;

    // AI result valid
    private static final int AIRESULT_INPUT_VALID = 0xd2;

    // video path
    private String mPath;

    // the source of video
    private int mVideoSource;

    /**
     * get video path
     *
     * @return the video path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * set video path
     *
     * @param path the video path
     */
    public void setPath(String path) {
        this.mPath = path;
    }

    public int getVideoSource() {
        return mVideoSource;
    }

    public void setVideoSource(int videoSource) {
        this.mVideoSource = videoSource;
    }

    /**
     * convert video path to uri
     *
     * @param videoPath the path of the video
     * @return The Uri flag of the video
     */
    public Uri convertPathToUri(String videoPath) {
        return Uri.parse(videoPath);
    }


    /**
     * This helper is private and only logs and reports whether the path is null.
     */
    private boolean checkVideoNotNull(String videoPath) {
        if (videoPath == null) {
            RunLog.e(TAG, "Input video is null");
            return false;
        }
        return true;
    }

    /**
     * check video whether valid
     *
     * @param context the context of the caller
     * @param highMaxDuration the higher limit threshold of the video Duration
     * @param lowMaxDuration  the lower limit threshold of the video Duration
     * @return the video valid flag
     */
    public int checkVideoValid(Context context, int highMaxDuration, int lowMaxDuration) {
        // Every failure returns AIRESULT_INPUT_VALID - 10; only a video passing every check
        // returns AIRESULT_INPUT_VALID itself.
        if (mPath != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String duration;
            String width;
            String height;
            try {
                retriever.setDataSource(VideoUtils.getFileDescriptor(mPath, context));
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (IllegalArgumentException e) {
                RunLog.e(TAG, "IllegalArgumentException");
                return AIRESULT_INPUT_VALID - 10;
            } catch (IllegalStateException e) {
                RunLog.e(TAG, e.getMessage());
                return AIRESULT_INPUT_VALID - 10;
            } finally {
                // The finally block runs on both success and failure, so the descriptor and the
                // retriever are released before the metadata is parsed.
                VideoUtils.close();
                release(retriever);
            }
            RunLog.v(TAG, "duration of the video selected, onActivityResult: " + duration);
            try {
                long timeInMillisec = 0;
                // A null or non-numeric duration throws NumberFormatException, which is caught
                // below as invalid input.
                timeInMillisec += Long.parseLong(duration);
                // only take the video within the given duration range
                if (timeInMillisec < lowMaxDuration || timeInMillisec > highMaxDuration)  {
                    RunLog.e(TAG, "Invalid video length, less than 5s or larger than 10min");
                    return AIRESULT_INPUT_VALID - 10;
                }
                // only take the video which the size is 144-2160
                int widthInt = Integer.parseInt(width);
                int heightInt = Integer.parseInt(height);
                // The shorter side must lie within 144 to 2160. For example, 1920x1080 passes
                // because 1080 is in range, while 3840x2160 also passes since its shorter side is
                // 2160.
                if (Math.min(widthInt, heightInt) < FRAME_WIDTH_MIN
                        || Math.min(widthInt, heightInt) > FRAME_WIDTH_MAX) {
                    RunLog.e(TAG, "Video is smaller than 144 or larger than 2160");
                    return AIRESULT_INPUT_VALID - 10;
                }
            } catch (NumberFormatException e) {
                RunLog.e(TAG, e.getMessage());
                return AIRESULT_INPUT_VALID - 10;
            }
        } else {
            return AIRESULT_INPUT_VALID - 10;
        }
        return AIRESULT_INPUT_VALID;
    }

    /**
     * In this helper a failure to release is logged and swallowed, so it never changes the
     * validity result.
     */
    private void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            RunLog.e(TAG, "IOException");
        }
    }
}
