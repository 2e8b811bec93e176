/*
 * Read-only record of one story read from the engine's JSON. It holds a numeric id, a result id,
 * type, cover, title parts, photo lists and locale. The getters return the stored objects
 * themselves, so a caller changing a returned list changes this record.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean;

import java.util.List;

/**
 * One story, read from the engine's JSON.
 */
public class StoryItemResultInfo {
    /**
     * An int, unlike resultId, which is a string.
     */
    private int id;
    private String resultId;
    private String storyType;
    private String coverId;
    private String coverPath;
    /**
     * A string, not a boolean, so compare its text rather than testing it as a flag.
     */
    private String isRecommendation;
    private String title;
    private String titleVariable;
    /**
     * photoIds and photoPaths are separate lists, and either may be null when the JSON has no such
     * key.
     */
    private List<String> photoIds;
    private List<String> photoPaths;
    /**
     * Country and language are kept as two separate strings, not as one locale value.
     */
    private String localeCountry;
    private String localeLanguage;

    public int getId() {
        return id;
    }

    public String getResultId() {
        return resultId;
    }

    public String getStoryType() {
        return storyType;
    }

    public String getCoverId() {
        return coverId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getIsRecommendation() {
        return isRecommendation;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleVariable() {
        return titleVariable;
    }

    public List<String> getPhotoIds() {
        return photoIds;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    public String getLocaleCountry() {
        return localeCountry;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }
}
