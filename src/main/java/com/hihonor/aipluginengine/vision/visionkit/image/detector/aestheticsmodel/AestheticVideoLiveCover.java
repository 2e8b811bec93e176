/*
 * Stores the start and end frame timestamps of a live cover range as plain long values. Both
 * default to zero, and nothing checks that the end comes after the start.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel;

/**
 * 视频动态封面
 *
 */
public class AestheticVideoLiveCover {
    private long startFrameTimeStamp;

    private long endFrameTimeStamp;

    public long getStartFrameTimeStamp() {
        return startFrameTimeStamp;
    }

    public void setStartFrameTimeStamp(long transStartTimeStamp) {
        this.startFrameTimeStamp = transStartTimeStamp;
    }

    public long getEndFrameTimeStamp() {
        return endFrameTimeStamp;
    }

    public void setEndFrameTimeStamp(long transEndTimeStamp) {
        this.endFrameTimeStamp = transEndTimeStamp;
    }
}
