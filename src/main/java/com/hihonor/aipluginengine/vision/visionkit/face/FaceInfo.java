package com.hihonor.aipluginengine.vision.visionkit.face;

import java.io.Serializable;
import java.util.List;

/**
 * Individual face information，input method
 */
public class FaceInfo implements Serializable {
    // face ID
    private int mFaceId;

    // Body features
    private List<Float> mBodyFeature;

    // Facial features
    private List<Float> mFaceFeature;

    // Feature confidence
    private float mFeatPoss;

    // pitch angle
    private float mPitch;

    // yaw angle
    private float mYaw;

    // roll angle
    private float mRoll;

    /**
     * Get facial face ID
     *
     * @return mFaceId information
     */
    public int getFaceId() {
        // There are no initializers, so the ID and angles read 0 until set, unlike Face, where the
        // angles default to -1. Both feature lists are null until set.
        return mFaceId;
    }

    /**
     * Set facial face ID
     *
     * @param faceid face ID
     */
    public void setFaceId(int faceid) {
        this.mFaceId = faceid;
    }

    /**
     * Get facial feature information
     *
     * @return mFaceFeature information
     */
    public List<Float> getFaceFeature() {
        return mFaceFeature;
    }

    // Set facial feature information
    public void setFaceFeature(List<Float> mFaceFeature) {
        // The caller's list is stored. release() later empties that same list.
        this.mFaceFeature = mFaceFeature;
    }

    /**
     * Get body feature information
     *
     * @return mBodyFeature information
     */
    public List<Float> getBodyFeature() {
        return mBodyFeature;
    }

    // Set body feature information
    public void setBodyFeature(List<Float> mBodyFeature) {
        this.mBodyFeature = mBodyFeature;
    }

    /**
     * Get facial feature confidence
     *
     * @return mFeatPoss information
     */
    public float getFeatPoss() {
        return mFeatPoss;
    }

    /**
     * Set facial feature confidence
     *
     * @param featPoss information
     */
    public void setFeatPoss(float featPoss) {
        this.mFeatPoss = featPoss;
    }

    /**
     * Get pitch angle
     *
     * @return mPitch information
     */
    public float getPitch() {
        return mPitch;
    }

    /**
     * Set pitch angle
     *
     * @param pitch information
     */
    public void setPitch(float pitch) {
        this.mPitch = pitch;
    }

    /**
     * Get yaw angle
     *
     * @return mYaw information
     */
    public float getYaw() {
        return mYaw;
    }

    /**
     * Set yaw angle
     *
     * @param yaw information
     */
    public void setYaw(float yaw) {
        this.mYaw = yaw;
    }

    /**
     * Get roll angle
     *
     * @return mRoll information
     */
    public float getRoll() {
        return mRoll;
    }

    /**
     * Set roll angle
     *
     * @param roll information
     */
    public void setRoll(float roll) {
        this.mRoll = roll;
    }

    /**
     * Both feature lists are emptied in place, and the fields keep pointing at them. Later getters
     * return empty lists rather than null. The ID, confidence and angles are left as they are.
     */
    public void release() {
        // The null checks are needed because both lists stay null until their setters are called.
        if (this.mFaceFeature != null) {
            this.mFaceFeature.clear();
        }
        if (this.mBodyFeature != null) {
            this.mBodyFeature.clear();
        }
    }
}
