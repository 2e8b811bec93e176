/*
 * Holds two values for a story recommendation callback: a long deadline for story validity and a
 * flag for whether a recommendation exists. Both are set and read through plain accessors.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean;

/**
 * Callback configuration for story recommendation.
 */

public class StoryCallBackConfig {
    /**
     * Stays 0 until setStoryValidDeadline is called.
     */
    private long storyValidDeadline;

    private boolean isHaveRecommend;

    public long getStoryValidDeadline() {
        return storyValidDeadline;
    }

    public void setStoryValidDeadline(long storyValidDeadline) {
        this.storyValidDeadline = storyValidDeadline;
    }

    public boolean isHaveRecommend() {
        return isHaveRecommend;
    }

    public void setHaveRecommend(boolean haveRecommend) {
        isHaveRecommend = haveRecommend;
    }
}
