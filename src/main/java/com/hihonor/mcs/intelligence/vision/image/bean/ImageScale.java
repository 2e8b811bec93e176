/*
 * Lists image aspect ratios. Each constant stores its ratio as two numbers separated by one space.
 */
package com.hihonor.mcs.intelligence.vision.image.bean;

/**
 * 图片尺寸比例的枚举类
 */
public enum ImageScale {

    /**
     * 图片尺寸比例
     */
    IMAGE_SCALE_4_3("4 3"),

    /**
     * 图片尺寸比例
     */
    IMAGE_SCALE_4_5("4 5"),

    /**
     * 图片尺寸比例
     */
    IMAGE_SCALE_16_9("16 9"),

    /**
     * 图片尺寸比例
     */
    IMAGE_SCALE_7_2("7 2"),

    /**
     * 图片尺寸比例
     */
    IMAGE_SCALE_10_10("10 10");

    /**
     * 图片尺寸的字符串
     */
    private String mScale;

    ImageScale(String scale) {
        this.mScale = scale;
    }

    /**
     * Because of this override, string concatenation and String.valueOf give the ratio text, e.g.
     * "16 9", not the constant name IMAGE_SCALE_16_9.
     */
    @Override
    public String toString() {
        return mScale;
    }
}
