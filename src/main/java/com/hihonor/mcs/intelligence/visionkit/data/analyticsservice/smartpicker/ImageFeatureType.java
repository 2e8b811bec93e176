/*
 * Maps string feature names to bit masks taken from ImageFeatureConstant. FACE_SOLUTION carries
 * both face bits, 2048 | 4096 = 6144. getDetectType(String) resolves a name to its mask by a
 * linear scan over the constants.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker;

/**
 * Image Capability Type Information
 */
public enum ImageFeatureType {

    /**
     * IMAGE_CURATION.
     */
    IMAGE_CURATION("feature_image_curation", ImageFeatureConstant.FEATURE_IMAGECURATION),

    /**
     * FACE_ATTITUDE.
     */
    FACE_ATTITUDE("feature_face_attitude", ImageFeatureConstant.FEATURE_FACE_ATTITUDE),

    /**
     * FACE_MULTI_EMOTION.
     */
    FACE_MULTI_EMOTION("feature_face_multi_emotion", ImageFeatureConstant.FEATURE_FACE_MULTI_EMOTION),

    /**
     * FACE_SOLUTION.
     */
    FACE_SOLUTION("feature_face_solution",
        ImageFeatureConstant.FEATURE_FACE_MULTI_EMOTION | ImageFeatureConstant.FEATURE_FACE_ATTITUDE);

    /**
     * ImageFeatureType featureName detectType
     */
    private String featureName;

    private int detectType;

    ImageFeatureType(String featureName, int detectType) {
        this.featureName = featureName;
        this.detectType = detectType;
    }

    /**
     * getDetectType
     *
     * @param featureName featureName
     * @return detectType
     */
    public static int getDetectType(String featureName) {
        // Compares each constant's name with equals, so the match is case-sensitive, a null
        // argument matches nothing, and the first match in declaration order wins.
        for (ImageFeatureType type : ImageFeatureType.values()) {
            if (type.getFeatureName().equals(featureName)) {
                return type.getDetectType();
            }
        }
        // Returned when no constant's name matches, for example for "feature_unknown" or null.
        return -1;
    }

    /**
     * get Detect Type
     *
     * @return detectType
     */
    public int getDetectType() {
        return detectType;
    }

    /**
     * get Feature Name
     *
     * @return featureName
     */
    public String getFeatureName() {
        return featureName;
    }
}
