/*
 * Holds one label's identification and confidence, both -1 until set, and converts them to and
 * from an Android Bundle. toBundle and fromBundle must use the same two key strings.
 */
package com.hihonor.mcs.intelligence.vision.imagelabel.bean;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 单个label信息数据描述类
 *
 */
public class LabelDetectInfo {
    /**
     * -1 marks a value that was never set. Gson builds this class through its implicit no-argument
     * constructor, so a JSON key that is absent leaves -1 in place.
     */
    private static final int LABELID_DEFAULT = -1;
    private static final float PROB_DEFAULT = -1f;

    @SerializedName("identification")
    private int identification = LABELID_DEFAULT;
    @SerializedName("confidence")
    private float confidence = PROB_DEFAULT;

    /**
     * 将LabelDetectInfo 转换为Bundle格式返回
     *
     * @return Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("label_bundle_key_labelDetectInfo_identification", identification);
        bundle.putFloat("label_bundle_key_labelDetectInfo_confidence", confidence);
        return bundle;
    }

    /**
     * 将Bundle转换为LabelDetectInfo
     *
     * @param bundle Bundle
     * @return LabelDetectInfo
     */
    public static LabelDetectInfo fromBundle(Bundle bundle) {
        // A null bundle gives null, and LabelResult.fromBundle relies on this to drop entries that
        // are not Bundles.
        if (bundle == null) {
            return null;
        }
        LabelDetectInfo labelContent = new LabelDetectInfo();
        // Bundle.getInt and getFloat return 0 when a key is missing. A Bundle without these keys
        // therefore yields identification 0 and confidence 0.0, not the -1 defaults.
        labelContent.setIdentification(bundle.getInt("label_bundle_key_labelDetectInfo_identification"));
        labelContent.setConfidence(bundle.getFloat("label_bundle_key_labelDetectInfo_confidence"));
        return labelContent;
    }

    /**
     * 获取label的id
     *
     * @return id
     */
    public int getIdentification() {
        return identification;
    }

    /**
     * 设置label的id
     *
     * @param identification id
     */
    public void setIdentification(int identification) {
        this.identification = identification;
    }

    /**
     * 获取label的置信度
     *
     * @return 置信度
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * 设置label的置信度
     *
     * @param confidence 置信度
     */
    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    @Override
    public String toString() {
        return "LabelDetectInfo{"
                + "identification=" + identification
                + ", confidence=" + confidence
                + '}';
    }
}
