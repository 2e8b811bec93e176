/*
 * Carries the result of title composition: the index of the recommended option, a location point,
 * text colour as three separate components and a shadow flag. convertToBundle writes each value
 * under a "smart_title_" key. convertToVisionResult reads the same keys back into this instance
 * and wraps it with the bundle's result code. Before any read, every int field is -1 and the point
 * is (-1, -1).
 */
package com.hihonor.mcs.intelligence.visionkit.data.composition;

import android.graphics.Point;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 智能标题构图反参类
 */
public class TitleCompositionResultInfo implements IDataProcessor<TitleCompositionResultInfo> {
    private static final String TAG = "TitleCompositionResultInfo";
    private static final int DEFAULT_NUM = -1;

    /**
     * 推荐信息的index
     */
    private int bestIndex = -1;

    /**
     * 坐标信息
     */
    private Point locationPoint = new Point(-1, -1);

    /**
     * 字体颜色
     */
    private int wordR = -1;
    private int wordG = -1;
    private int wordB = -1;

    /**
     * 是否有阴影边界标志
     */
    private boolean isShadowTag = false;

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("smart_title_best_index", bestIndex);
        // Point is Parcelable, so it is stored whole rather than as two ints.
        bundle.putParcelable("smart_title_location_point", locationPoint);
        bundle.putInt("smart_title_word_R", wordR);
        bundle.putInt("smart_title_word_G", wordG);
        bundle.putInt("smart_title_word_B", wordB);
        bundle.putBoolean("smart_title_shadow_tag", isShadowTag);
        return bundle;
    }

    @Override
    public VisionResult<TitleCompositionResultInfo> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle != null) {
            // Set before reading so the Point parcelable can be rebuilt.
            bundle.setClassLoader(TitleCompositionResultInfo.class.getClassLoader());
            // 反序列化
            resultCode = bundle.getInt("resultCode");
            // Missing keys are not defaulted to -1: getInt gives 0, getBoolean gives false and
            // getParcelable gives null, so a bundle lacking a key overwrites the -1 defaults.
            bestIndex = bundle.getInt("smart_title_best_index");
            locationPoint = bundle.getParcelable("smart_title_location_point");
            wordR = bundle.getInt("smart_title_word_R");
            wordG = bundle.getInt("smart_title_word_G");
            wordB = bundle.getInt("smart_title_word_B");
            isShadowTag = bundle.getBoolean("smart_title_shadow_tag");
        } else {
            // 反序列化，返回默认构造和错误码
            resultCode = 101;
            VisionLog.error(TAG, "bundle is null!");
        }
        // Returns this same instance; with a null bundle, code 101 comes back with the fields
        // unchanged.
        return new VisionResult<TitleCompositionResultInfo>(resultCode, this);
    }

    public int getBestIndex() {
        return bestIndex;
    }

    public void setBestIndex(int bestIndex) {
        this.bestIndex = bestIndex;
    }

    public int getWordR() {
        return wordR;
    }

    public void setWordR(int wordR) {
        this.wordR = wordR;
    }

    public int getWordG() {
        return wordG;
    }

    public void setWordG(int wordG) {
        this.wordG = wordG;
    }

    public int getWordB() {
        return wordB;
    }

    public void setWordB(int wordB) {
        this.wordB = wordB;
    }

    public boolean getShadowTag() {
        return isShadowTag;
    }

    public void setShadowTag(boolean shadowTag) {
        isShadowTag = shadowTag;
    }

    public Point getLocationPoint() {
        return locationPoint;
    }

    public void setLocationPoint(Point locationPoint) {
        this.locationPoint = locationPoint;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" when convertToVisionResult has set locationPoint to null.
        // With the defaults, the text begins
        // "TitleCompositionResultInfo{bestIndex=-1locationPoint=Point(-1, -1)".
        return "TitleCompositionResultInfo{" +
                "bestIndex=" + bestIndex +
                "locationPoint=" + String.valueOf(locationPoint) +
                ", wordR=" + wordR +
                ", wordG=" + wordG +
                ", wordB=" + wordB +
                ", isShadowTag=" + isShadowTag +
                "};";
    }
}
