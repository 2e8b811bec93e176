/*
 * Holds a title composition result: the chosen index, the title's top-left position, the text
 * color as separate R, G and B ints, a shadow flag and an image id. fromBundle and toBundle copy
 * these eight fields to and from an Android Bundle under matching keys. A key renamed on one side
 * only no longer round-trips.
 */
package com.hihonor.mcs.intelligence.vision.image.bean;

import android.os.Bundle;

public class TitleCompositionResultInfo {
    /**
     * -1
     */
    private static final int DEFAULT_NUM = -1;
    /**
     * 返回最优构图位置的索引
     */
    private int bestIndex = DEFAULT_NUM;

    /**
     * 标题框的左上角坐标x
     */
    private int locationX = DEFAULT_NUM;

    /**
     * 标题框的左上角坐标y
     */
    private int locationY = DEFAULT_NUM;

    /**
     * 提取的标题文字字体颜色
     */
    private int wordR = DEFAULT_NUM;
    /**
     * 提取的标题文字字体颜色
     */
    private int wordG = DEFAULT_NUM;
    /**
     * 提取的标题文字字体颜色
     */
    private int wordB = DEFAULT_NUM;

    /**
     * 添加文字阴影标志
     */
    private boolean isShadowTag = false;

    /**
     * 标题的 imageId
     */
    private String imageId = "";

    /**
     * 将构图的结果从bundle中取出并存入类中
     *
     * @param bundle bundle
     * @return TitleCompositionResultInfo
     */
    public static TitleCompositionResultInfo fromBundle(Bundle bundle) {
        TitleCompositionResultInfo smartTitleOutputInfo = new TitleCompositionResultInfo();
        // Bundle.getInt returns 0 for a missing key. So a bundle without "smart_title_best_index"
        // yields bestIndex 0, not -1, and the same holds for the other int keys. For example, an
        // empty bundle gives position (0, 0) and color 0,0,0.
        smartTitleOutputInfo.setBestIndex(bundle.getInt("smart_title_best_index"));
        smartTitleOutputInfo.setLocationX(bundle.getInt("smart_title_location_x"));
        smartTitleOutputInfo.setLocationY(bundle.getInt("smart_title_location_y"));
        smartTitleOutputInfo.setWordR(bundle.getInt("smart_title_word_R"));
        smartTitleOutputInfo.setWordG(bundle.getInt("smart_title_word_G"));
        smartTitleOutputInfo.setWordB(bundle.getInt("smart_title_word_B"));
        // getBoolean gives false for a missing key, and getString below gives null, which replaces
        // the "" default of imageId.
        smartTitleOutputInfo.setShadowTag(bundle.getBoolean("smart_title_shadow_tag"));
        smartTitleOutputInfo.setImageId(bundle.getString("smart_title_image_id"));
        return smartTitleOutputInfo;
    }

    /**
     * 将构图的结果类转成bundle
     *
     * @return 将构图的结果类转成bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // These key strings must stay identical to those read in fromBundle.
        bundle.putInt("smart_title_best_index", bestIndex);
        bundle.putInt("smart_title_location_x", locationX);
        bundle.putInt("smart_title_location_y", locationY);
        bundle.putInt("smart_title_word_R", wordR);
        bundle.putInt("smart_title_word_G", wordG);
        bundle.putInt("smart_title_word_B", wordB);
        bundle.putBoolean("smart_title_shadow_tag", isShadowTag);
        bundle.putString("smart_title_image_id", imageId);
        return bundle;
    }

    public int getBestIndex() {
        return bestIndex;
    }

    public void setBestIndex(int bestIndex) {
        this.bestIndex = bestIndex;
    }

    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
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

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
