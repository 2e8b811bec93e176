/*
 * Records the timestamp of the single frame chosen as the static cover; the value stays zero until
 * it is set.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel;

/**
 * 视频静态封面
 *
 */
public class AestheticVideoStaticCover {
    private long mFrameTimeStamp = 0;

    public long getFrameTimeStamp() {
        return mFrameTimeStamp;
    }

    public void setFrameTimeStamp(long mFrameTimeStamp) {
        this.mFrameTimeStamp = mFrameTimeStamp;
    }
}
