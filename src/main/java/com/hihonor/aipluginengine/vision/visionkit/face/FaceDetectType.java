package com.hihonor.aipluginengine.vision.visionkit.face;

/**
 * The type Face detect type.
 */
public class FaceDetectType {
    /**
     * The type Face detect.
     */
    public static final int TYPE_FACE_DETECT_FACE = 0x10001;

    /**
     * The type Face cluster.
     */
    public static final int TYPE_FACE_CLUSTER = 0x10002;

    /**
     * The type Face gen feature.
     */
    public static final int TYPE_FACE_EXTRACT_FEATURE = 0x10003;

    /**
     * The type Face Rating.
     */
    public static final int TYPE_FACE_RATING = 0x10004;

    /**
     * The private constructor means only the task type constants are used and the class is never
     * instantiated.
     */
    private FaceDetectType() {
    }
}
