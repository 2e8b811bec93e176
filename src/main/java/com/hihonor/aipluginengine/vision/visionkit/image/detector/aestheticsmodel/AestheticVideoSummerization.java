/*
 * Describes one summary clip: the name of the cut segment plus its start and end frame timestamps.
 * Only the clip name has a fixed Gson name. The timestamps use Gson's field naming, default to
 * zero and carry no ordering check.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel;

import com.google.gson.annotations.SerializedName;

/**
 * 视频区间摘要封面
 *
 */
public class AestheticVideoSummerization {
    /**
     * 截出来的片段名
     */
    @SerializedName("srcVideo")
    private String mSrcVideo;

    private long startFrameTimeStamp;

    private long endFrameTimeStamp;

    public String getSrcVideo() {
        return mSrcVideo;
    }

    public void setSrcVideo(String mSrcVideo) {
        this.mSrcVideo = mSrcVideo;
    }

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
