package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean;

import java.util.List;

/**
 * A request for stories across time, by story type (for example "person_summary").
 */
public class CrossTimeStoryRequest extends StoryRequest {
    private List<String> type;

    /**
     * The list is kept by reference, and a null list stays null.
     */
    public CrossTimeStoryRequest(List<String> type) {
        this.type = type;
    }

    public List<String> getType() {
        return type;
    }
}
