/*
 * Two image enhancement modes, each carrying a fixed int code, 1 or 2, in the package-private
 * nativeValue field.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageenhance;

/**
 * 图像增强模式
 *
 */
public enum ImageEnhanceMode {
    /**
     * 相册增强
     */
    PHOTO_ENHANCE_MODE(1),
    /**
     * 基础增强
     */
    GENERAL_IMAGE_ENHANCE_MODE(2);

    final int nativeValue;

    ImageEnhanceMode(int value) {
        this.nativeValue = value;
    }
}
