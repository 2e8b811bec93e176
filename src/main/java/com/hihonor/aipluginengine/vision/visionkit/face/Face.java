package com.hihonor.aipluginengine.vision.visionkit.face;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;
import com.hihonor.aipluginengine.vision.visionkit.common.BoundingBox;

import java.util.List;

/**
 * The type Face.
 */
public class Face {
    /**
     * The Identify ID.
     * 
     * @see Face#getId
     */
    @SerializedName("id")
    private int mId = -1;

    /**
     * The Probability.
     * 
     * @see Face#getProbability
     */
    @SerializedName("probability")
    private float mProbability = -1;

    /**
     * The Quality score.
     * 
     * @see Face#getQualityScore
     */
    @SerializedName("qualityScore")
    private float mQualityScore = -1.0f;

    /**
     * The Face rect.
     * Face rect coordinate system: take the upper left corner of the
     * original picture, such as image size (w, h), rect coordinates (x, y, width, height)
     * 
     * @see Face#getFaceRect
     */
    @SerializedName("faceRect")
    private BoundingBox mFaceRect = null;

    /**
     * The Face key point.
     * top left、 top right、 center、 left、 right
     * 
     * @see Face#getLandmarks
     */
    @SerializedName("landmarks")
    private List<FaceLandmark> mLandmarks;

    /**
     * The Yaw.
     * 
     * @see Face#getYaw
     */
    @SerializedName("yaw")
    private float mYaw = -1.0f;

    /**
     * The Pitch.
     * 
     * @see Face#getPitch
     */
    @SerializedName("pitch")
    private float mPitch = -1.0f;

    /**
     * The Roll.
     * 
     * @see Face#getRoll
     */
    @SerializedName("roll")
    private float mRoll = -1.0f;

    /**
     * The Face rect beauty.
     * 
     * @see Face#getFaceRectBeauty
     */
    @SerializedName("faceRectBeauty")
    private Rect mFaceRectBeauty = null;

    /**
     * Photo Score
     */
    @SerializedName("score")
    private float mScore = 0.0f;

    /**
     * Gets id.
     *
     * @return Face ID. -1 means undetermined value
     */
    public int getId() {
        // Gson builds this class through its implicit no-arg constructor, so the field
        // initializers run. Any key missing from the JSON keeps its default: -1 for id,
        // probability, quality score, yaw, pitch and roll, and null for both rects and the
        // landmark list.
        return mId;
    }

    /**
     * Sets id.
     *
     * @param mId the id
     */
    public void setId(int mId) {
        this.mId = mId;
    }

    /**
     * Gets probability.
     *
     * @return Face probability confidence
     */
    public float getProbability() {
        // Probability defaults to -1, which is outside the usual confidence range, so a negative
        // value here means the field was never filled.
        return mProbability;
    }

    /**
     * Sets probability.
     *
     * @param mProbability Face probability confidence
     */
    public void setProbability(float mProbability) {
        this.mProbability = mProbability;
    }

    /**
     * Gets quality score.
     *
     * @return Face quality score
     */
    public float getQualityScore() {
        return mQualityScore;
    }

    /**
     * Sets quality score.
     *
     * @param mQualityScore Face quality score
     */
    public void setQualityScore(float mQualityScore) {
        this.mQualityScore = mQualityScore;
    }

    /**
     * Gets face rect.
     *
     * @return Bounding box
     */
    public BoundingBox getFaceRect() {
        return mFaceRect;
    }

    /**
     * Sets face rect.
     *
     * @param mFaceRect Bounding box
     */
    public void setFaceRect(BoundingBox mFaceRect) {
        this.mFaceRect = mFaceRect;
    }

    /**
     * Gets landmarks.
     *
     * @return Key points
     * @see FaceLandmark
     */
    public List<FaceLandmark> getLandmarks() {
        return mLandmarks;
    }

    /**
     * Sets landmarks.
     *
     * @param mLandmarks Key points
     */
    public void setLandmarks(List<FaceLandmark> mLandmarks) {
        this.mLandmarks = mLandmarks;
    }

    /**
     * Gets yaw.
     *
     * @return yaw angle on the horizontal plane is positive to the left and negative to the right
     */
    public float getYaw() {
        return mYaw;
    }

    /**
     * Sets yaw.
     *
     * @param mYaw yaw angle on the horizontal plane is positive to the left and negative to the right
     */
    public void setYaw(float mYaw) {
        this.mYaw = mYaw;
    }

    /**
     * Gets pitch.
     *
     * @return Pitch angle on the vertical plane is positive up and negative down
     */
    public float getPitch() {
        return mPitch;
    }

    /**
     * Sets pitch.
     *
     * @param mPitch Pitch angle on the vertical plane is positive up and negative down
     */
    public void setPitch(float mPitch) {
        this.mPitch = mPitch;
    }

    /**
     * Gets roll.
     *
     * @return roll angle positive counterclockwise negative clockwise
     */
    public float getRoll() {
        return mRoll;
    }

    /**
     * Sets roll.
     *
     * @param mRoll roll angle positive counterclockwise negative clockwise
     */
    public void setRoll(float mRoll) {
        this.mRoll = mRoll;
    }

    /**
     * Gets face rect beauty.
     *
     * @return Extend the left and right edges by 0.25 times the frame width and the upper and lower edges
     *     by 0.75 times the frame height
     */
    public Rect getFaceRectBeauty() {
        // This rect is an android Rect, separate from the BoundingBox, and doScale leaves it as it
        // is.
        return mFaceRectBeauty;
    }

    /**
     * Sets face rect beauty.
     *
     * @param mFaceRectBeauty Extend the left and right edges by 0.25 times the frame width and the upper and lower
     *     edges by 0.75 times the frame height
     */
    public void setFaceRectBeauty(Rect mFaceRectBeauty) {
        this.mFaceRectBeauty = mFaceRectBeauty;
    }

    /**
     * Gets score.
     *
     * @return the score
     */
    public float getScore() {
        // The score defaults to 0, not -1 like the other metrics, so an unset score cannot be told
        // apart from a real 0 score.
        return mScore;
    }

    /**
     * Sets score.
     *
     * @param mScore the Photo Score
     */
    public void setScore(float mScore) {
        this.mScore = mScore;
    }

    /**
     * Do scale.
     * The face recognition is performed based on the resized image.
     * You need to rescale the face coordinates to the corresponding coordinates of the original image.
     *
     * @param scale the scale of face
     */
    public void doScale(float scale) {
        // Scaling happens in place, so calling this twice applies the factor twice. For example,
        // if detection ran on a 640-wide copy of a 1920-wide image, the scale is 3.0 and a
        // landmark at x=100 moves to x=300. Angles, scores and the beauty rect are not touched.
        if (mFaceRect != null) {
            mFaceRect.doScale(scale);
        }
        // A null landmark list is skipped. Each element must be non-null.
        if (mLandmarks != null) {
            for (FaceLandmark landmark : mLandmarks) {
                landmark.doScale(scale);
            }
        }
    }
}
