/*
 * Wraps a list of Feature vectors as input data, which Gson serializes under "data", the same key
 * each Feature uses for its floats.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * InputFeature输入数据类
 *
 */
public class InputFeature {
    @SerializedName("data")
    private List<Feature> features;

    public InputFeature(List<Feature> list) {
        this.features = list;
    }

    public InputFeature() {
        this.features = null;
    }

    public List<Feature> getData() {
        return this.features;
    }

    public void setData(List<Feature> list) {
        this.features = list;
    }

    /**
     * Shares the source's list reference; a null source throws NullPointerException.
     */
    public void setFeatures(InputFeature source) {
        this.setData(source.getData());
    }
}
