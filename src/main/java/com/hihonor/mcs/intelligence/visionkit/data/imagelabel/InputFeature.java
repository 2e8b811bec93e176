/*
 * Wraps a list of Feature vectors under the JSON key data, so a batch of features can be
 * serialized as one Gson object.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 数据封装类
 *
 */
public class InputFeature {
    /**
     * Same JSON key data as Feature uses, here holding the whole list of vectors rather than
     * floats.
     */
    @SerializedName("data")
    private List<Feature> features;

    /**
     *
     * InputFeature
     *
     * @param features : features
     */
    public InputFeature(List<Feature> features) {
        this.features = features;
    }

    /**
     *
     * InputFeature
     *
     */
    public InputFeature() {
        this.features = null;
    }

    /**
     * getData
     *
     * @return List<Feature>
     */
    public List<Feature> getData() {
        return features;
    }

    /**
     * setData
     *
     * @param features features
     */
    public void setData(List<Feature> features) {
        this.features = features;
    }

    /**
     * setFeatures
     *
     * @param inputFeatures inputFeatures
     */
    public void setFeatures(InputFeature inputFeatures) {
        // Shares the other object's list reference rather than copying it; a null argument throws
        // NullPointerException.
        setData(inputFeatures.getData());

    }

}
