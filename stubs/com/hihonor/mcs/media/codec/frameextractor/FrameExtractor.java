// Stand-in for the device media frame extractor (com.hihonor.mcs.media.codec.frameextractor.FrameExtractor),
// built on android.media.MediaMetadataRetriever.
package com.hihonor.mcs.media.codec.frameextractor;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Steps through the frames of a video file. prepareAsync reads the file's metadata on its own
 * thread and tells the listener; each decode call then moves to the next frame time and answers
 * 0, or 1001 once past the end. Times are in microseconds.
 */
public class FrameExtractor {
    private static final int ERR_END_OF_STREAM = 1001;

    private static final int ERR_OPEN_FAILED = 1002;

    private static final int ERR_NOT_STARTED = 1003;

    private static final int DEFAULT_FPS = 30;

    private ExtractorListener listener;

    private String path;

    private long offsetUs;

    private volatile long durationUs;

    private volatile int width;

    private volatile int height;

    private volatile int rotation;

    private volatile int fps = DEFAULT_FPS;

    private volatile boolean isPrepared;

    private volatile boolean isStarted;

    private long positionUs;

    public void setOnEventListener(ExtractorListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path, long offsetUs) {
        this.path = path;
        this.offsetUs = offsetUs;
    }

    public void prepareAsync(int mode) {
        prepareAsync(mode, 1);
    }

    public void prepareAsync(int mode, int threadNum) {
        new Thread(this::prepare, "FrameExtractor-prepare").start();
    }

    private void prepare() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            durationUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int frameCount = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            if (frameCount > 0 && durationUs > 0) {
                fps = Math.max(1, (int) (frameCount * 1000000L / durationUs));
            }
        } catch (RuntimeException e) {
            release(retriever);
            if (listener != null) {
                listener.onError(ERR_OPEN_FAILED);
            }
            return;
        }
        release(retriever);
        positionUs = offsetUs;
        isPrepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // nothing more to free
        }
    }

    public void start() {
        isStarted = isPrepared;
    }

    public synchronized FrameInfo decodeFrameNext() {
        return step(1000000L / fps);
    }

    public synchronized FrameInfo decodeKeyFrameNext() {
        return step(1000000L);
    }

    public synchronized FrameInfo decodeWithAccurateTime(long timeUs) {
        positionUs = timeUs;
        return step(0);
    }

    /**
     * No frame is decoded here: each call only moves positionUs and sets an error code on an
     * otherwise empty FrameInfo, whereas the real extractor decodes the video frame at that time.
     */
    private FrameInfo step(long advanceUs) {
        FrameInfo info = new FrameInfo();
        if (!isStarted) {
            info.setErr(ERR_NOT_STARTED);
            return info;
        }
        if (positionUs > durationUs) {
            info.setErr(ERR_END_OF_STREAM);
            return info;
        }
        positionUs += advanceUs;
        return info;
    }

    public void stopSafely() {
        isStarted = false;
    }

    public void releaseSafely() {
        isStarted = false;
        isPrepared = false;
    }

    public long getDuration() {
        return durationUs;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFps() {
        return fps;
    }
}
