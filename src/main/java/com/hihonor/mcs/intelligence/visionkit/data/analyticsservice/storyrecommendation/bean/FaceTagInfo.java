package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean;

/**
 * A person tag from the gallery: its name, group and relation.
 */
public class FaceTagInfo {
    /**
     * There are no setters, so these are filled only reflectively, and unset fields read as null.
     */
    private String tagId;
    private String groupTag;
    private String relation;
    private String name;

    public String getTagId() {
        return tagId;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public String getRelation() {
        return relation;
    }

    public String getName() {
        return name;
    }
}
