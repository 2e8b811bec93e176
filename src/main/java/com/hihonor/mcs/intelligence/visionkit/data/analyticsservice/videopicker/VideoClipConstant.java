package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker;

/**
 * VideoClipConstant
 */
public class VideoClipConstant {
    /**
     * decode video with skip frame
     */
    public static final int DECODE_MODE_SKIP = 1;

    /**
     * decode video with key frame
     */
    public static final int DECODE_MODE_KYE_FRAME = 2;

    /**
     * run mode with serial execution
     */
    public static final int MODE_SERIAL = 0;

    /**
     * run mode with parallel execution
     */
    public static final int MODE_PARALLEL = 1;

    /**
     * feature with image label
     */
    public static final int FEATURE_LABEL = 0b10;

    /**
     * feature with image clarity
     */
    public static final int FEATURE_IMAGE_CLARITY = 0b100;

    /**
     * feature with image shake
     */
    public static final int FEATURE_IMAGE_SHAKE = 0b10000;

    /**
     * feature with clip vector
     */
    public static final int FEATURE_CLIP_VECTOR = 0b100000;

    /**
     * feature with aesthetic
     */
    public static int FEATURE_AESTHETIC = 0b1000000;

    /**
     * feature with age
     */
    public static int FEATURE_AGE = 0b10000000;

    /**
     * feature with face
     */
    public static final int FEATURE_FACE = 0b100000000;

    /**
     * feature with subject
     */
    public static final int FEATURE_SUBJECT = 0b1000000000;

    /**
     * feature with mirror
     */
    public static final int FEATURE_MIRROR = 0b10000000000;

    /**
     * feature with camera wrap
     */
    public static final int FEATURE_CAMERA_WRAP = FEATURE_AGE
            | FEATURE_FACE | FEATURE_IMAGE_CLARITY | VideoClipConstant.FEATURE_ACTION
            | FEATURE_SUBJECT | FEATURE_MIRROR;

    /**
     * feature with action
     */
    public static final int FEATURE_ACTION = 0b100000000000;

    /**
     * feature with frame analyze
     */
    public static final int FEATURE_FRAME_ANALYZE = 0b1000000000000;

    /**
     * feature with video quality
     */
    public static final int FEATURE_VIDEO_QUALITY = FEATURE_IMAGE_SHAKE
            | FEATURE_IMAGE_CLARITY;

    /**
     * feature with full algorithm
     */
    public static final int FEATURE_FULL = FEATURE_CLIP_VECTOR
            | FEATURE_VIDEO_QUALITY;

    /**
     * run mode
     */
    private int mMode = MODE_SERIAL;

    /**
     * feature option
     */
    private int mFeature = FEATURE_FULL;

    /**
     * video decoder mode
     */
    private int mVideoDecoderMode = DECODE_MODE_SKIP;

    /**
     * set run mode
     *
     * @param mode mode to run
     */
    public void setRunMode(int mode) {
        // No range check is made, so any int is stored, not only MODE_SERIAL or MODE_PARALLEL.
        this.mMode = mode;
    }

    /**
     * get run mode
     *
     * @return run mode
     */
    public int getRunMode() {
        return mMode;
    }

    /**
     * get feature option
     *
     * @return feature option
     */
    public int getFeature() {
        return mFeature;
    }

    /**
     * set feature option
     *
     * @param feature feature option
     */
    public void setFeature(int feature) {
        // The value is stored as given with no check against the defined bits. Combine flags with
        // bitwise OR, for example FEATURE_LABEL | FEATURE_FACE = 0b100000010.
        this.mFeature = feature;
    }

    /**
     * is support aesthetic detection
     *
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportAestheticDetect(int feature) {
        // FEATURE_AESTHETIC and FEATURE_AGE are not final, so code elsewhere can change them and
        // shift what this test and isSupportAgeDetect check at runtime.
        return (feature & FEATURE_AESTHETIC) == FEATURE_AESTHETIC;
    }

    /**
     * is support age detection
     *
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportAgeDetect(int feature) {
        return (feature & FEATURE_AGE) == FEATURE_AGE;
    }

    /**
     * is need frame analyze
     *
     * @param feature feature
     * @return Boolean
     */
    public static boolean isNeedFrameAnalyze(int feature) {
        // FEATURE_FRAME_ANALYZE is not in FEATURE_FULL, so the default feature value does not ask
        // for frame analysis.
        return (feature & FEATURE_FRAME_ANALYZE) == FEATURE_FRAME_ANALYZE;
    }

    /**
     * is need video segment
     *
     * @param feature feature
     * @return Boolean
     */
    public static boolean isNeedVideoSegment(int feature) {
        // Passes only when both the clip-vector bit and the shake and clarity bits of the
        // video-quality mask are set. A feature value with only some of them gives false, so the
        // default FEATURE_FULL is needed for segmentation.
        return (feature & FEATURE_FULL) == FEATURE_FULL;
    }

    /**
     * is support action detection
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportActionDetect(int feature) {
        return (feature & FEATURE_ACTION) == FEATURE_ACTION;
    }

    /**
     * is support clip vector detection
     *
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportClipVector(int feature) {
        return (feature & FEATURE_CLIP_VECTOR) == FEATURE_CLIP_VECTOR;
    }

    /**
     * is support face detection
     *
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportFaceDetect(int feature) {
        return (feature & FEATURE_FACE) == FEATURE_FACE;
    }

    /**
     * is support image clarity detection
     *
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportImageClarityDetect(int feature) {
        // FEATURE_IMAGE_CLARITY is part of the camera-wrap, video-quality and full masks, so any
        // of those feature values passes this check.
        return (feature & FEATURE_IMAGE_CLARITY) == FEATURE_IMAGE_CLARITY;
    }

    /**
     * is support image shake detection
     *
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportImageShakeDetect(int feature) {
        return (feature & FEATURE_IMAGE_SHAKE) == FEATURE_IMAGE_SHAKE;
    }

    /**
     * is support label detection
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportLabelDetect(int feature) {
        // FEATURE_LABEL is not in FEATURE_FULL, so label detection is off unless the bit is added
        // on purpose.
        return (feature & FEATURE_LABEL) == FEATURE_LABEL;
    }

    /**
     * is support mirror detection
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportMirrorDetect(int feature) {
        return (feature & FEATURE_MIRROR) == FEATURE_MIRROR;
    }

    /**
     * is support subject detection
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportSubjectDetect(int feature) {
        return (feature & FEATURE_SUBJECT) == FEATURE_SUBJECT;
    }

    /**
     * is support video quality detection
     * @param feature feature
     * @return Boolean
     */
    public static boolean isSupportVideoQuality(int feature) {
        // Requires both shake and clarity bits, so a feature with only one of the two answers
        // false here while the single-bit checks still answer true.
        return (feature & FEATURE_VIDEO_QUALITY) == FEATURE_VIDEO_QUALITY;
    }
}
