/*
 * Maps each string feature name to the bit-flag value defined in VideoClipConstant, so a caller
 * holding a name such as "feature_face" can get the mask bit that the VideoClipConstant isSupport
 * checks test. FULL carries a combined mask rather than a single bit.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker;

/**
 * VideoFeatureType
 */
public enum VideoFeatureType {

    /**
     * label
     */
    LABEL("feature_label", VideoClipConstant.FEATURE_LABEL),
    /**
     * image clarity
     */
    IMAGE_CLARITY("feature_image_clarity", VideoClipConstant.FEATURE_IMAGE_CLARITY),

    /**
     * image shake
     */
    IMAGE_SHAKE("feature_image_shake", VideoClipConstant.FEATURE_IMAGE_SHAKE),

    /**
     * clip vector
     */
    CLIP_VECTOR("feature_clip_vector", VideoClipConstant.FEATURE_CLIP_VECTOR),

    /**
     * aesthetic
     */
    AESTHETIC("feature_aesthetic", VideoClipConstant.FEATURE_AESTHETIC),

    /**
     * age
     */
    AGE("feature_age", VideoClipConstant.FEATURE_AGE),

    /**
     * face
     */
    FACE("feature_face", VideoClipConstant.FEATURE_FACE),

    /**
     * subject
     */
    SUBJECT("feature_subject", VideoClipConstant.FEATURE_SUBJECT),

    /**
     * mirror
     */
    MIRROR("feature_mirror", VideoClipConstant.FEATURE_MIRROR),

    /**
     * action
     */
    ACTION("feature_action", VideoClipConstant.FEATURE_ACTION),

    /**
     * frame analyze
     */
    FRAME_ANALYZE("feature_frame_analyze", VideoClipConstant.FEATURE_FRAME_ANALYZE),

    /**
     * full
     */
    FULL("feature_full", VideoClipConstant.FEATURE_FULL);

    private final String featureName;

    private final int detectType;

    /**
     * Each flag value is copied when the enum is initialized; AESTHETIC and AGE read fields of
     * VideoClipConstant that are not final, so a later assignment to those fields does not change
     * what these constants return.
     */
    VideoFeatureType(String featureName, int detectType) {
        this.featureName = featureName;
        this.detectType = detectType;
    }

    /**
     * find detectType by featureName
     *
     * @param featureName name of feature
     * @return detectType
     */
    public static int getDetectType(String featureName) {
        // Linear, case-sensitive scan in declaration order; for example "feature_full" matches
        // FULL and returns 0b100000 | 0b10000 | 0b100 = 52.
        for (VideoFeatureType value : values()) {
            if (value.getFeatureName().equals(featureName)) {
                return value.getDetectType();
            }
        }

        // -1 means no name matched, including a null name, since equals(null) is false; callers
        // should check for it before using the result as a mask.
        return -1;
    }

    public int getDetectType() {
        return detectType;
    }

    public String getFeatureName() {
        return featureName;
    }
}
