/*
 * Reads the feature lists returned by a label similarity call: the result Bundle carries a JSON
 * string that Gson parses into two lists of Feature, which are then copied into this instance and
 * returned inside a VisionResult together with the result code.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

import java.util.List;

/**
 * 获取特征值
 *
 */
public class FeatureResult implements IDataProcessor<FeatureResult> {

    @SerializedName("firstList")
    private List<Feature> mFirstList = null;

    @SerializedName("secondList")
    private List<Feature> mSecondList = null;

    public List<Feature> getFirstList() {
        return mFirstList;
    }

    public void setFirstList(List<Feature> firstList) {
        this.mFirstList = firstList;
    }

    public List<Feature> getSecondList() {
        return mSecondList;
    }

    public void setSecondList(List<Feature> secondList) {
        this.mSecondList = secondList;
    }

    /**
     * setFeatureResult
     *
     * @param features :features
     */
    public void setFeatureResult(FeatureResult features) {
        setFirstList(features.getFirstList());
        setSecondList(features.getSecondList());
    }

    @Override
    public VisionResult<FeatureResult> convertToVisionResult(Bundle bundle) {
        // 101 is used when the bundle is null or lacks resultCode.
        int resultCode = 101;
        if (bundle != null) {
            bundle.setClassLoader(FeatureResult.class.getClassLoader());
            resultCode = bundle.getInt("resultCode", 101);
            String responseBody = bundle.getString("label_calculate_similarity_result");
            // A null or empty string leaves both lists as they were, so a reused instance keeps
            // lists from an earlier call.
            if (responseBody != null && !TextUtils.isEmpty(responseBody)) {
                // Malformed JSON makes Gson throw JsonSyntaxException, which propagates to the
                // caller.
                FeatureResult featureResult = new Gson().fromJson(responseBody, FeatureResult.class);
                if (featureResult != null) {
                    setFeatureResult(featureResult);
                }
            }
        }
        // Returns this instance itself, whose lists are shared by reference with the parsed
        // object.
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public Bundle convertToBundle() {
        return null;
    }
}
