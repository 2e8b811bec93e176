/*
 * Parameters for picking from one video: the file path, a start and end time in milliseconds, a
 * frame value, feature names and a flag asking for every frame's result. The constructor stores
 * each argument unchecked, and getters return them as stored. A start after the end, or a null
 * path, passes through unchanged.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker;

import java.util.List;

/**
 * What to pick from a video: its path, the time range, the frame rate and the features.
 */
public class VideoClipParameter {
    private String videoPath;
    private long startTimeMs;
    private long endTimeMs;
    /**
     * A float, so fractional values are kept as given.
     */
    private float frameNum;
    private List<String> featureList;
    private boolean needAllFrameAnalyseResult;

    public VideoClipParameter(String videoPath, long startTimeMs, long endTimeMs, float frameNum,
                              List<String> featureList, boolean needAllFrameAnalyseResult) {
        this.videoPath = videoPath;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.frameNum = frameNum;
        // The list is stored by reference, so later changes by the caller show through
        // getFeatureList.
        this.featureList = featureList;
        this.needAllFrameAnalyseResult = needAllFrameAnalyseResult;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public float getFrameNum() {
        return frameNum;
    }

    public List<String> getFeatureList() {
        return featureList;
    }

    public boolean getNeedAllFrameAnalyseResult() {
        return needAllFrameAnalyseResult;
    }
}
