/*
 * Read-only description of one photo passed to curation, covering identity, capture time, place,
 * size and free-text data, plus its labels and faces. It extends ImageData, so it can travel in a
 * CurationRequest item list. Only getters are declared; no field is assigned in this class.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import java.util.List;

/**
 * A photo as the gallery hands it over, with its labels and faces.
 */
public class PhotoData extends ImageData {
    private String localId;
    private String hash;
    private String path;
    private String userId;
    private String mimeType;
    private long dateTaken;
    /**
     * front, home, company and homeCity are boxed Booleans, so they can be null as well as true or
     * false. Unboxing a null one into a boolean throws NullPointerException, so callers must check
     * for null first.
     */
    private Boolean front;
    private long locationKey;
    private String bucketDisplayName;
    private int holiday;
    private float beautyScore;
    /**
     * lat and lon are held as floats, which have less precision than doubles.
     */
    private float lat;
    private float lon;
    private String city;
    private String country;
    private Boolean home;
    private Boolean company;
    private Boolean homeCity;
    private String aoiName;
    private int aoiId;
    private int aoiLevel1;
    private int aoiLevel2;
    private int aoiLevel3;
    private int width;
    private int height;
    private String vector;
    private String extra;
    /**
     * The lists are returned as stored, not copied, and are null when never filled.
     */
    private List<Label> labels;
    private List<Face> faces;

    public String getLocalId() {
        return localId;
    }

    public String getHash() {
        return hash;
    }

    public String getPath() {
        return path;
    }

    public String getUserId() {
        return userId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    /**
     * Returns null when no value was set; compare with Boolean.TRUE rather than unboxing.
     */
    public Boolean getFront() {
        return front;
    }

    public long getLocationKey() {
        return locationKey;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public int getHoliday() {
        return holiday;
    }

    public float getBeautyScore() {
        return beautyScore;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Boolean getHome() {
        return home;
    }

    public Boolean getCompany() {
        return company;
    }

    public Boolean getHomeCity() {
        return homeCity;
    }

    public String getAoiName() {
        return aoiName;
    }

    public int getAoiId() {
        return aoiId;
    }

    public int getAoiLevel1() {
        return aoiLevel1;
    }

    public int getAoiLevel2() {
        return aoiLevel2;
    }

    public int getAoiLevel3() {
        return aoiLevel3;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getVector() {
        return vector;
    }

    public String getExtra() {
        return extra;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public List<Face> getFaces() {
        return faces;
    }
}
