/*
 * Lists four crop rules; each constant carries a fixed int code from 0 to 3, which getRule returns
 * when an int is needed instead of the enum.
 */
package com.hihonor.mcs.intelligence.vision.image.bean;

/**
 * 构图的裁剪规则枚举类
 *
 */
public enum CropRules {

    /**
     * 中心构图
     */
    CROP_RULES_NORMAL(0),

    /**
     * 二极构图
     */
    CROP_RULES_MIN(1),

    /**
     * 中性构图
     */
    CROP_RULES_CENTER(2),

    /**
     * 多主体裁剪构图
     */
    CROP_RULES_SCREEN(3);

    /**
     * 构图裁剪规则枚举整型rule
     */
    private int mRule;

    CropRules(int rule) {
        this.mRule = rule;
    }

    public int getRule() {
        return mRule;
    }

}
