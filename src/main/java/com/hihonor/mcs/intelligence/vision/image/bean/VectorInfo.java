/*
 * Holds one float array, encodeInfo. It is null until setEncodeInfo stores a caller's array by
 * reference.
 */
package com.hihonor.mcs.intelligence.vision.image.bean;

/**
 * VectorInfo
 *
 */
public class VectorInfo {

    /**
     * encodeInfo
     */
    private float[] encodeInfo;

    public float[] getEncodeInfo() {
        return encodeInfo;
    }

    public void setEncodeInfo(float[] encodeInfo) {
        this.encodeInfo = encodeInfo;
    }
}
