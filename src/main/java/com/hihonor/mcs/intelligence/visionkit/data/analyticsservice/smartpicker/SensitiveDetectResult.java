/*
 * Carries the outcome of a sensitive-content check for one photo and converts it to and from an
 * Android Bundle. toBundle and fromBundle use the same five keys, so a result written by one reads
 * back through the other with equal field values. The getters and setters for the two id arrays
 * store and return the array itself without copying.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker;

import android.os.Bundle;

import java.util.Arrays;

/**
 * DetectResult
 */
public class SensitiveDetectResult {

    /**
     * photoId
     */
    private String photoId;

    /**
     * hasSensitive
     */
    private boolean hasSensitive;

    /**
     * generalSensitiveIds
     */
    private int[] generalSensitiveIds;

    /**
     * countrySensitiveIds
     */
    private int[] countrySensitiveIds;

    /**
     * resultCode
     */
    private int resultCode;

    /**
     * to Bundle
     *
     * @return bundle
     */
    public Bundle toBundle() {
        // These keys must stay identical to those read in fromBundle; a null photoId or id array
        // is put into the bundle as null.
        Bundle resultBundle = new Bundle();
        resultBundle.putString("photo_id", this.photoId);
        resultBundle.putBoolean("has_sensitive", this.hasSensitive);
        resultBundle.putIntArray("general_sensitive_ids", this.generalSensitiveIds);
        resultBundle.putIntArray("country_sensitive_ids", this.countrySensitiveIds);
        resultBundle.putInt("result_code", this.resultCode);
        return resultBundle;
    }

    /**
     * from Bundle
     *
     * @param params params
     * @return SensitiveDetectResult
     */
    public static SensitiveDetectResult fromBundle(Bundle params) {
        // A null bundle yields null rather than an empty result, so callers must check the return
        // value.
        if (params == null){
            return null;
        }
        SensitiveDetectResult result = new SensitiveDetectResult();
        // Missing keys fall back to Bundle defaults: null for the string and arrays, false for
        // has_sensitive and 0 for result_code. An empty Bundle therefore gives an object whose
        // fields all equal those of a freshly constructed one.
        result.setPhotoId(params.getString("photo_id"));
        result.setHasSensitive(params.getBoolean("has_sensitive"));
        result.setGeneralSensitiveIds(params.getIntArray("general_sensitive_ids"));
        result.setCountrySensitiveIds(params.getIntArray("country_sensitive_ids"));
        result.setResultCode(params.getInt("result_code"));
        return result;
    }

    /**
     * get PhotoId
     *
     * @return photoId
     */
    public String getPhotoId() {
        return photoId;
    }

    /**
     * set PhotoId
     *
     * @param photoId photoId
     */
    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    /**
     * isHasSensitive
     *
     * @return true or false
     */
    public boolean isHasSensitive() {
        return hasSensitive;
    }

    /**
     * set HasSensitive
     *
     * @param hasSensitive hasSensitive
     */
    public void setHasSensitive(boolean hasSensitive) {
        this.hasSensitive = hasSensitive;
    }

    /**
     * get GeneralSensitiveIds
     *
     * @return generalSensitiveIds
     */
    public int[] getGeneralSensitiveIds() {
        // Returns the stored array itself, so changes to its elements alter this result.
        return generalSensitiveIds;
    }

    /**
     * set GeneralSensitiveIds
     *
     * @param generalSensitiveIds generalSensitiveIds
     */
    public void setGeneralSensitiveIds(int[] generalSensitiveIds) {
        // Keeps the caller's array by reference; later writes to it show through
        // getGeneralSensitiveIds and toBundle.
        this.generalSensitiveIds = generalSensitiveIds;
    }

    /**
     * get CountrySensitiveIds
     *
     * @return countrySensitiveIds
     */
    public int[] getCountrySensitiveIds() {
        // Returns the stored array itself, with the same sharing as the general ids.
        return countrySensitiveIds;
    }

    /**
     * set CountrySensitiveIds
     *
     * @param countrySensitiveIds countrySensitiveIds
     */
    public void setCountrySensitiveIds(int[] countrySensitiveIds) {
        this.countrySensitiveIds = countrySensitiveIds;
    }

    /**
     * get ResultCode
     *
     * @return resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * setResultCode
     *
     * @param resultCode resultCode
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Arrays.toString prints a null array as "null" instead of throwing, so unset id lists still
     * format.
     */
    @Override
    public String toString() {
        return "DetectResult{" +
                "photoId=" + photoId +
                ", hasSensitive=" + hasSensitive +
                ", generalSensitiveIds=" + Arrays.toString(generalSensitiveIds) +
                ", countrySensitiveIds=" + Arrays.toString((countrySensitiveIds)) +
                ", resultCode=" + resultCode +
                "}.";
    }
}
