/*
 * Read-only face record of a photo, with its box, confidence, gender, age and portrait score. No
 * setter or constructor here assigns the fields, so they stay 0 or null unless filled from outside
 * this class.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * A face of a photo as the gallery knows it; tagId names the person.
 */
public class Face {
    private int localFaceId;
    private String tagId;
    private float conf;
    private float coordinateX;
    private float coordinateY;
    private float width;
    /**
     * Coordinates and size are floats; their unit and origin are not fixed by this class.
     */
    private float height;
    private int gender;
    private int age;
    private float portraitScore;

    public int getLocalFaceId() {
        return localFaceId;
    }

    public String getTagId() {
        return tagId;
    }

    public float getConf() {
        return conf;
    }

    public float getCoordinateX() {
        return coordinateX;
    }

    public float getCoordinateY() {
        return coordinateY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public float getPortraitScore() {
        return portraitScore;
    }
}
