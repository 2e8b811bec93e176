/*
 * Holds one float feature vector, which Gson reads and writes under the key "data".
 */
package com.hihonor.mcs.intelligence.vision.imagelabel.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Feature的描述类
 *
 */
public class Feature {
    @SerializedName("data")
    private List<Float> mList;

    public Feature(List<Float> list) {
        mList = list;
    }

    public Feature() {
        mList = null;
    }

    public List<Float> getData() {
        return mList;
    }

    public void setData(List<Float> list) {
        mList = list;
    }

    /**
     * Shares the source's list reference rather than copying its elements; a null source throws
     * NullPointerException.
     */
    public void setFeatures(Feature source) {
        setData(source.getData());
    }
}
