/*
 * Holds one detected label, an integer id with a confidence, which Gson can fill from JSON and
 * which converts to and from a flat Bundle with two keys for passing inside a Bundle list.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

/**
 *  标签信息
 *
 */
public class LabelDetectInfo {

    /**
     * Both fields start at -1 until set by Gson, a setter or fromBundle.
     */
    private static final float PROB_DEFAULT = -1;

    private static final int LABELID_DEFAULT = -1;

    @SerializedName("identification")
    private int identification = LABELID_DEFAULT;

    @SerializedName("confidence")
    private float confidence = PROB_DEFAULT;

    /**
     *
     * toBundle()
     *
     * @return Bundle()
     */
    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putInt("label_bundle_key_detectinfo_identification", this.identification);
        result.putFloat("label_bundle_key_detectinfo_confidence", this.confidence);
        return result;
    }

    /**
     *
     * fromBundle()
     *
     * @param bundle bundle
     * @return LabelDetectInfo()
     */
    public static LabelDetectInfo fromBundle(Bundle bundle) {
        // A null bundle gives null, which LabelResult.fromBundle uses to drop entries that are not
        // Bundles.
        if (bundle == null) {
            return null;
        }
        LabelDetectInfo labelDetectInfo = new LabelDetectInfo();
        // Bundle.getInt and getFloat return 0 for a missing key, so a bundle lacking these keys
        // yields id 0 and confidence 0, not the -1 defaults.
        labelDetectInfo.setIdentification
                (bundle.getInt("label_bundle_key_detectinfo_identification"));
        labelDetectInfo.setConfidence
                (bundle.getFloat("label_bundle_key_detectinfo_confidence"));
        return labelDetectInfo;
    }

    public int getIdentification() {
        return identification;
    }

    public void setIdentification(int labelId) {
        this.identification = labelId;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float probability) {
        this.confidence = probability;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        return "LabelDetectInfo{" +
                "identification=" + identification +
                ", confidence=" + confidence +
                '}';
    }
}
