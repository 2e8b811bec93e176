/*
 * Lists the posture outcomes that posture recognition can report. Each constant carries a fixed
 * integer code from 0 to 7, in declaration order.
 */
package com.hihonor.mcs.intelligence.visionkit.data.posture;

/**
 * 端侧坐姿识别算法接口返回值
 */
public enum PostureResult {
    /**
     * "bend head"
     */
    BOW_HEAD(0),

    /**
     * "lie_down"
     */
    LIE_DOWN(1),

    /**
     * "tilt_head"
     */
    TILT_HEAD(2),

    /**
     * "sliding_face"
     */
    SLIDE_FACE(3),

    /**
     * "slop_shoulder"
     */
    SLOP_SHOULDER(4),

    /**
     * "normal"
     */
    NORMAL(5),

    /**
     * "no_human"
     */
    NO_HUMAN(6),

    /**
     * "ERROR",other event
     */
    ERROR(7);

    /**
     * Integer code given in each constant's declaration; it is package-private, so only code in
     * this package can read it.
     */
    final int nativeValue;

    PostureResult(int value) {
        nativeValue = value;
    }
}
