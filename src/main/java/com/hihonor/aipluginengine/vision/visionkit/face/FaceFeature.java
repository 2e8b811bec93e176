package com.hihonor.aipluginengine.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The type Face feature.
 */
public class FaceFeature {
    /**
     * The Identify ID.
     *
     * @see FaceFeature#getId
     */
    @SerializedName("id")
    private int mId;

    /**
     * The probability.
     *
     * @see FaceFeature#getProbability
     */
    @SerializedName("probability")
    private float mProbability;

    /**
     * The body feature.
     *
     * @see FaceFeature#getBodyFeature
     */
    @SerializedName("bodyFeature")
    private List<Float> mBodyFeature;

    /**
     * The Feature.
     *
     * @see FaceFeature#getFeature
     */
    @SerializedName("feature")
    private List<Float> mFeature;

    /**
     * The Feat poss probability confidence.
     *
     * @see FaceFeature#getFeatPoss
     */
    @SerializedName("featPoss")
    private float mFeatPoss;

    /**
     * Gets id.
     *
     * @return Identify ID
     */
    public int getId() {
        // There are no initializers here, so id, probability and featPoss read 0, and both lists
        // read null, when unset or absent from the JSON.
        return mId;
    }

    /**
     * Sets id.
     *
     * @param mId Identify ID
     */
    public void setId(int mId) {
        this.mId = mId;
    }

    /**
     * Gets probability.
     *
     * @return probability
     */
    public float getProbability() {
        return mProbability;
    }

    /**
     * Sets probability.
     *
     * @param mProbability probability
     */
    public void setProbability(float mProbability) {
        this.mProbability = mProbability;
    }

    /**
     * Gets body feature.
     *
     * @return Body features
     */
    public List<Float> getBodyFeature() {
        // The list is stored and returned by reference, so changes made by the caller are visible
        // here.
        return mBodyFeature;
    }

    /**
     * Sets body feature.
     *
     * @param mBodyFeature Body features
     */
    public void setBodyFeature(List<Float> mBodyFeature) {
        this.mBodyFeature = mBodyFeature;
    }

    /**
     * Gets feature.
     *
     * @return Feature
     */
    public List<Float> getFeature() {
        // FaceClusterData takes ArrayList<Float>, so a List returned here may need copying into an
        // ArrayList first. Group centers there are kept only at 256 entries.
        return mFeature;
    }

    /**
     * Sets feature.
     *
     * @param mFeature Feature
     */
    public void setFeature(List<Float> mFeature) {
        this.mFeature = mFeature;
    }

    /**
     * Gets feat poss.
     *
     * @return Feature confidence
     */
    public float getFeatPoss() {
        return mFeatPoss;
    }

    /**
     * Sets feat poss.
     *
     * @param mFeatPoss Feature confidence
     */
    public void setFeatPoss(float mFeatPoss) {
        this.mFeatPoss = mFeatPoss;
    }
}
