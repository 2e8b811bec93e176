/*
 * Describes one video segment: its start and end frame indexes and times, labels with confidences,
 * and shake and clarity values kept both as arrays and as single scores, converted to and from an
 * Android Bundle. toBundle writes only positive numbers and non-null, non-empty arrays. fromBundle
 * reads every key back, so an absent number becomes 0 and an absent array becomes null. Arrays are
 * stored by reference through the constructor and setters, so later changes to a passed array show
 * through this object.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean;

import android.os.Bundle;

public class VideoBoundaryInfo {
    private int startIndex;
    private int endIndex;
    private float startTime;
    private float endTime;
    private int[] labels;
    private float[] confs;
    /**
     * Backs two getter and setter pairs: getShakesArray, getShakeArray, setShakesArray and
     * setShakes all read or write this same field.
     */
    private float[] shakesArray;
    private float shakeScore;
    private float[] clarityArray;
    private float clarityScore;

    public float getShakeScore() {
        return shakeScore;
    }

    public void setShakeScore(float shakeScore) {
        this.shakeScore = shakeScore;
    }

    public float[] getShakesArray() {
        return this.shakesArray;
    }

    public void setShakesArray(float[] shakesArray) {
        this.shakesArray = shakesArray;
    }

    public float getClarityScore() {
        return clarityScore;
    }

    public void setClarityScore(float clarityScore) {
        this.clarityScore = clarityScore;
    }

    /**
     * Leaves confs, the shake and clarity arrays and both scores at their defaults (null or 0), so
     * set them before toBundle if they should be written.
     */
    public VideoBoundaryInfo(int startIndex, int endIndex, float startTime, float endTime, int[] labels) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startTime = startTime;
        this.endTime = endTime;
        this.labels = labels;
    }

    /**
     * Used by fromBundle, which fills every field through setters afterwards.
     */
    public VideoBoundaryInfo() {

    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public int[] getLabels() {
        return labels;
    }

    public void setLabels(int[] labels) {
        this.labels = labels;
    }

    public float[] getConfs() {
        return confs;
    }

    public void setConfs(float[] confs) {
        this.confs = confs;
    }

    public float[] getShakeArray() {
        return shakesArray;
    }

    public void setShakes(float[] shakes) {
        this.shakesArray = shakes;
    }

    public float[] getClarityArray() {
        return clarityArray;
    }

    public void setClarityArray(float[] clarityArray) {
        this.clarityArray = clarityArray;
    }

    /**
     * put boundary info to a bundle.
     *
     * @return the bundle transformed from boundary info
     */
    public Bundle toBundle() {
        // Frame 0 and time 0 are not written, the same as an unset field, and fromBundle still
        // reads them as 0. A segment starting at frame 0 therefore round-trips unchanged, but a
        // negative index such as -3 comes back as 0.
        Bundle bundle = new Bundle();
        if (this.startTime > 0) {
            bundle.putFloat("video_boundary_bundle_key_start_time", this.startTime);
        }
        if (this.endTime > 0) {
            bundle.putFloat("video_boundary_bundle_key_end_time", this.endTime);
        }
        if (this.startIndex > 0) {
            bundle.putInt("video_boundary_bundle_key_start_frame", this.startIndex);
        }
        if (this.endIndex > 0) {
            bundle.putInt("video_boundary_bundle_key_end_frame", this.endIndex);
        }
        // An empty array is dropped like null, so after fromBundle it comes back as null, not as a
        // zero-length array.
        if (this.confs != null && this.confs.length > 0) {
            bundle.putFloatArray("video_boundary_bundle_key_confidence", this.confs);
        }
        if (this.labels != null && this.labels.length > 0) {
            bundle.putIntArray("video_boundary_bundle_key_labels", this.labels);
        }
        if (this.shakesArray != null && this.shakesArray.length > 0) {
            bundle.putFloatArray("video_boundary_bundle_key_shake_array", this.shakesArray);
        }
        if (this.clarityArray != null && this.clarityArray.length > 0) {
            bundle.putFloatArray("video_boundary_bundle_key_clarity_array", this.clarityArray);
        }
        if (this.shakeScore > 0) {
            bundle.putFloat("video_boundary_bundle_key_shake_score", this.shakeScore);
        }
        if (this.clarityScore > 0) {
            bundle.putFloat("video_boundary_bundle_key_clarity_score", this.clarityScore);
        }
        return bundle;
    }

    /**
     * get boundary info from a bundle.
     *
     * @param bundle the boundary info bundle
     * @return the VideoBoundaryInfo transformed from bundle
     */
    public static VideoBoundaryInfo fromBundle(Bundle bundle) {
        // A null bundle yields null instead of an empty object.
        if (bundle == null) {
            return null;
        }
        VideoBoundaryInfo videoBoundaryInfo = new VideoBoundaryInfo();
        // Absent array keys give null, while absent number keys below give 0.
        float[] confs = bundle.getFloatArray("video_boundary_bundle_key_confidence");
        int[] labels = bundle.getIntArray("video_boundary_bundle_key_labels");
        float[] shakeArray = bundle.getFloatArray("video_boundary_bundle_key_shake_array");
        float[] clarityArray = bundle.getFloatArray("video_boundary_bundle_key_clarity_array");
        float shakeScore = bundle.getFloat("video_boundary_bundle_key_shake_score");
        float clarityScore = bundle.getFloat("video_boundary_bundle_key_clarity_score");
        float startTime = bundle.getFloat("video_boundary_bundle_key_start_time");
        float endTime = bundle.getFloat("video_boundary_bundle_key_end_time");
        int endIndex = bundle.getInt("video_boundary_bundle_key_end_frame");
        int startIndex = bundle.getInt("video_boundary_bundle_key_start_frame");
        videoBoundaryInfo.setStartTime(startTime);
        videoBoundaryInfo.setEndTime(endTime);
        videoBoundaryInfo.setStartIndex(startIndex);
        videoBoundaryInfo.setEndIndex(endIndex);
        videoBoundaryInfo.setConfs(confs);
        // setShakes writes the same field as setShakesArray, so either getter returns this array.
        videoBoundaryInfo.setShakes(shakeArray);
        videoBoundaryInfo.setClarityArray(clarityArray);
        videoBoundaryInfo.setLabels(labels);
        videoBoundaryInfo.setShakeScore(shakeScore);
        videoBoundaryInfo.setClarityScore(clarityScore);
        return videoBoundaryInfo;
    }
}
