/*
 * Defines single-bit feature flags at bits 10, 11 and 12, a face flag that combines bits 11 and
 * 12, and a bit test for the image-curation flag.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker;

/**
 * Image Capability Type Information
 */
public class ImageFeatureConstant {

    /**
     * FEATURE_IMAGECURATION.
     */
    public static int FEATURE_IMAGECURATION = 1 << 10;

    /**
     * FEATURE_FACE_ATTITUDE.
     */
    public static int FEATURE_FACE_ATTITUDE = 1 << 11;

    /**
     * FEATURE_FACE_MULTI_EMOTION.
     */
    public static int FEATURE_FACE_MULTI_EMOTION = 1 << 12;

    /**
     * FEATURE_FACE_SOLUTION.
     */
    public static int FEATURE_FACE_SOLUTION = FEATURE_FACE_MULTI_EMOTION | FEATURE_FACE_ATTITUDE;

    /**
     * is Imagecuration Support.
     *
     * @param supportFeature supportFeature
     * @return boolean
     */
    public static boolean isSupportImageCuration(int supportFeature) {
        // Masks out the curation bit (1 << 10 = 1024). For example, 1024 | 2048 = 3072 gives true,
        // while 2048 alone gives false.
        return (supportFeature & FEATURE_IMAGECURATION) == FEATURE_IMAGECURATION;
    }

}
