/*
 * Groups two lists of Feature vectors, which Gson serializes as "firstList" and "secondList"; both
 * stay null until set.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Feature结果描述类
 *
 */
public class FeatureResult {
    @SerializedName("firstList")
    private List<Feature> mFirstList = null;
    @SerializedName("secondList")
    private List<Feature> mSecondList = null;

    public List<Feature> getFirstList() {
        return mFirstList;
    }

    public void setFirstList(List<Feature> list) {
        mFirstList = list;
    }

    public List<Feature> getSecondList() {
        return mSecondList;
    }

    public void setSecondList(List<Feature> list) {
        mSecondList = list;
    }

    /**
     * Shares both list references with the source instead of copying them; a null source throws
     * NullPointerException.
     */
    public void setFeatureResult(FeatureResult source) {
        setFirstList(source.getFirstList());
        setSecondList(source.getSecondList());
    }
}
