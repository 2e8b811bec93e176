/*
 * Wraps one feature vector, a list of floats, in a form Gson can read from and write to JSON.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 数据封装类
 *
 */
public class Feature {

    /**
     * Serialized under the JSON key data rather than the field name.
     */
    @SerializedName("data")
    private List<Float> mList;

    /**
     *
     * Feature
     *
     * @param list : list
     */
    public Feature(List<Float> list) {
        this.mList = list;
    }

    /**
     *
     * Feature
     *
     */
    public Feature() {
        this.mList = null;
    }

    /**
     * getData
     *
     * @return List<Float>
     */
    public List<Float> getData() {
        return mList;
    }

    /**
     * setData
     *
     * @param firstList firstList
     */
    public void setData(List<Float> firstList) {
        this.mList = firstList;
    }

    /**
     * setFeatures
     *
     * @param features features
     */
    public void setFeatures(Feature features) {
        // Takes the other feature's list reference, so both objects then share one list; a null
        // argument throws NullPointerException.
        setData(features.getData());

    }
}
