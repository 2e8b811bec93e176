package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean;

/**
 * A story request; the trace id tags its logs.
 */
public class StoryRequest {
    private String traceId;

    /**
     * The id is stored as given; null is accepted.
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
