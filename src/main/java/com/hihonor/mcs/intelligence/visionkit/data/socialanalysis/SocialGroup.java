/*
 * Read-only social group holding its type, a closure value, its core tag ids and its full list of
 * tag ids.
 */
package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

import java.util.List;

/**
 * A social group of persons.
 */
public class SocialGroup {
    private String groupType;
    private float closure;
    private List<String> coreTagIds;
    private List<String> tagIds;

    public String getGroupType() {
        return groupType;
    }

    public float getClosure() {
        return closure;
    }

    /**
     * The lists are returned as stored, not copied.
     */
    public List<String> getCoreTagIds() {
        return coreTagIds;
    }

    public List<String> getTagIds() {
        return tagIds;
    }
}
