/*
 * Holds the analysis results for one detected face: rectangles, pose angles, dense and five-point
 * landmarks, age, gender, underage, emotion, mask and eye attributes, and feature vectors. It
 * carries them across an Android Bundle. convertToBundle writes each field under a string key, and
 * convertToVisionResult reads the same keys back into a new Face wrapped in a VisionResult, so the
 * two methods must stay in step key by key. Dense landmarks are kept as a float[][] of x/y rows
 * and travel as a list of SizeF. The five key landmarks are either set directly or derived lazily
 * from fixed rows of the dense array. Float lists are held as List<Float> and flattened to float
 * arrays for the bundle, and the nested interfaces define the integer codes several int fields
 * use.
 */
package com.hihonor.mcs.intelligence.visionkit.data.face;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SizeF;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.data.BoundingBox;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Face implements IDataProcessor {
    /**
     * Sentinel for fields not yet filled in, and the fallback convertToVisionResult uses when the
     * face id and chip angle keys are missing from a bundle.
     */
    public static final int INVALID_VALUE = -1;

    private static final String TAG = "Face";

    private static final int SIZE = 2;

    /**
     * Stays -1 until setFaceId is called or a bundle supplies a value.
     */
    private int faceId = INVALID_VALUE;

    /**
     * One row per landmark, each row holding x at index 0 and y at index 1. getFiveLandmarks
     * derives points only when there are exactly LANDMARKS_LENGTH rows, while setLandmarks and
     * setLandMarks accept any row count.
     */
    private float[][] landmarks478;

    /**
     * the rect of face don't in beauty
     */
    private Rect faceRect;

    /**
     * the Confidence of face don't in beauty
     */
    private float faceConfidenceLevel;

    /**
     * Starts at -1, but a Face rebuilt from a bundle without this key gets 0.0, because
     * Bundle.getFloat defaults to 0.
     */
    private float mQualityScore = INVALID_VALUE;

    private boolean[] isOcclusion;

    /**
     * Null until set directly or derived by getFiveLandmarks; once filled, it is cached and is not
     * rebuilt when landmarks478 changes.
     */
    private List<FaceLandmark> fiveLandmarks;

    private float mYaw = INVALID_VALUE;

    private float mPitch = INVALID_VALUE;

    private float mRoll = INVALID_VALUE;

    /**
     * When this is null, convertToBundle also leaves out faceConfidenceLevel, so the receiving
     * side reads that confidence as 0.0.
     */
    private Rect mFaceRectBeauty = null;

    private float mScore = 0;

    private int mAge = -1;

    /**
     * Starts as the immutable empty list, so elements cannot be added to it; both setters replace
     * the list instead.
     */
    private List<Float> ageFeature = Collections.emptyList();

    private List<Float> ageProbDistribution = Collections.emptyList();

    private int mGender = -1;

    private float mGenderConfidenceLevel = 0;

    private int mUnderage = -1;

    private float mUnderageConfidenceLevel = 0;

    private float emotionScore = 0;

    private int emotionType = -1;

    /**
     * -1 matches neither MaskStatus code, which marks the value as not yet filled in; the eye
     * status fields below use the same sentinel against the EyeStatus codes.
     */
    private int mask = INVALID_VALUE;

    private int leftEyeStatus = INVALID_VALUE;

    private int rightEyeStatus = INVALID_VALUE;

    private int eyesStatus = INVALID_VALUE;

    private float leftEyeStatusConf = 0;

    private float rightEyeStatusConf = 0;

    /**
     * Maps a model name to its integer result, and is written to the bundle as one Serializable
     * object.
     */
    private HashMap<String, Integer> featureResultInfo = new HashMap<>();

    private List<Float> faceFeature;

    /**
     * Defaults to 0, which is not a ScoreLevel code, while a face rebuilt from a bundle without
     * this key gets LEVEL_FIRST instead.
     */
    private int mScoreLevel;

    /**
     * The chip pose angles start at -1, and convertToVisionResult reads them back with -1 as the
     * fallback, so an unset angle survives a round trip unchanged.
     */
    private float yawFromChip = INVALID_VALUE;
    private float pitchFromChip = INVALID_VALUE;
    private float rollFromChip = INVALID_VALUE;

    /**
     * Get Face ID, which can be used to identify the same face
     *
     * @return faceId
     */
    public int getFaceId() {
        return faceId;
    }

    /**
     * Set Face ID, which can be used to identify the same face
     *
     * @param faceId faceId
     */
    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    /**
     * Stores the array reference as given; an already cached fiveLandmarks list is not cleared, so
     * getFiveLandmarks keeps returning the old points.
     */
    public void setLandmarks(float[][] landmarks478) {
        this.landmarks478 = landmarks478;
    }

    public float[][] getLandmarks() {
        return landmarks478;
    }

    /**
     * @return MaskStatus
     * @see MaskStatus
     */
    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getLeftEyeStatus() {
        return leftEyeStatus;
    }

    public void setLeftEyeStatus(int leftEyeStatus) {
        this.leftEyeStatus = leftEyeStatus;
    }

    public int getRightEyeStatus() {
        return rightEyeStatus;
    }

    public void setRightEyeStatus(int rightEyeStatus) {
        this.rightEyeStatus = rightEyeStatus;
    }

    /**
     * @return EyeStatus
     * @see EyeStatus
     */
    public int getEyesStatus() {
        return eyesStatus;
    }

    /**
     * @param eyesStatus EyeStatus
     * @see EyeStatus
     */
    public void setEyesStatus(int eyesStatus) {
        this.eyesStatus = eyesStatus;
    }

    public float getRightEyeStatusConf() {
        return rightEyeStatusConf;
    }

    public void setRightEyeStatusConf(float rightEyeStatusConf) {
        this.rightEyeStatusConf = rightEyeStatusConf;
    }

    public float getLeftEyeStatusConf() {
        return leftEyeStatusConf;
    }

    public void setLeftEyeStatusConf(float leftEyeStatusConf) {
        this.leftEyeStatusConf = leftEyeStatusConf;
    }

    /**
     * Get face quality score
     *
     * @return The quality score of a face
     */
    public float getQualityScore() {
        return mQualityScore;
    }

    /**
     * Set face quality score
     *
     * @param qualityScore The quality score of a face
     */
    public void setQualityScore(float qualityScore) {
        this.mQualityScore = qualityScore;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this Face and in
     * the next convertToBundle.
     */
    public boolean[] getIsOcclusion() {
        return isOcclusion;
    }

    public void setIsOcclusion(boolean[] isOcclusion) {
        this.isOcclusion = isOcclusion;
    }

    /**
     * Returns the five-point list, building it on first use from the dense landmarks. For a
     * 478-row array, it takes rows 468, 473, 4, 61 and 291 and tags them with types 0 to 4. With
     * any other row count, or no dense data, it returns null unless a list was set directly.
     */
    public List<FaceLandmark> getFiveLandmarks() {
        // A list given through setFiveLandmarks or restored from a bundle takes precedence over
        // derivation, even when dense landmarks are present.
        if (fiveLandmarks == null) {
            // The exact row count check keeps the fixed indices up to 473 in range; each of the
            // chosen rows must still hold at least two values.
            if (landmarks478 != null && landmarks478.length == LANDMARKS_LENGTH) {
                FaceLandmark leftEye =
                        genenrationFiveFaceLandMark(FaceLandmark.LEFT_EYE,
                                landmarks478[FaceLandmark.INDEX_LEFT_EYE][0],
                                landmarks478[FaceLandmark.INDEX_LEFT_EYE][1]);
                FaceLandmark rightEye =
                        genenrationFiveFaceLandMark(FaceLandmark.RIGHT_EYE,
                                landmarks478[FaceLandmark.INDEX_RIGHT_EYE][0],
                                landmarks478[FaceLandmark.INDEX_RIGHT_EYE][1]);
                FaceLandmark noseBase =
                        genenrationFiveFaceLandMark(FaceLandmark.NOSE_BASE,
                                landmarks478[FaceLandmark.INDEX_NOSE_BASE][0],
                                landmarks478[FaceLandmark.INDEX_NOSE_BASE][1]);
                FaceLandmark leftMouth =
                        genenrationFiveFaceLandMark(FaceLandmark.LEFT_MOUTH_CORNER,
                                landmarks478[FaceLandmark.INDEX_LEFT_MOUTH][0],
                                landmarks478[FaceLandmark.INDEX_LEFT_MOUTH][1]);
                FaceLandmark rightMouth =
                        genenrationFiveFaceLandMark(FaceLandmark.RIGHT_MOUTH_CORNER,
                                landmarks478[FaceLandmark.INDEX_RIGHT_MOUTH][0],
                                landmarks478[FaceLandmark.INDEX_RIGHT_MOUTH][1]);

                // Insertion order matches the type constants LEFT_EYE through RIGHT_MOUTH_CORNER,
                // so the element at position i has type i.
                fiveLandmarks = new ArrayList<>();
                fiveLandmarks.add(leftEye);
                fiveLandmarks.add(rightEye);
                fiveLandmarks.add(noseBase);
                fiveLandmarks.add(leftMouth);
                fiveLandmarks.add(rightMouth);
            }
        }
        return fiveLandmarks;
    }

    /**
     * Builds both positions from the same coordinates; the int point is truncated toward zero, so
     * x = 12.9 gives 12 and x = -0.5 gives 0, while the float point keeps 12.9.
     */
    private FaceLandmark genenrationFiveFaceLandMark(int index, float x, float y) {
        Point position = new Point((int) x, (int) y);
        PointF positionF = new PointF(x, y);
        return new FaceLandmark(index, position, positionF);
    }

    /**
     * Stored as given; passing null lets the next getFiveLandmarks call derive the list again from
     * the dense landmarks.
     */
    public void setFiveLandmarks(List<FaceLandmark> fiveLandmarks) {
        this.fiveLandmarks = fiveLandmarks;
    }

    /**
     * Get pose yaw angle of a face
     *
     * @return yaw
     */
    public float getYaw() {
        return mYaw;
    }

    /**
     * Set pose yaw angle of a face
     *
     * @param yaw pose yaw angle of a face
     */
    public void setYaw(float yaw) {
        this.mYaw = yaw;
    }

    /**
     * Get pose pitch angle of a face
     *
     * @return pitch
     */
    public float getPitch() {
        return mPitch;
    }

    /**
     * Set pose pitch angle of a face
     *
     * @param pitch pose pitch angle of a face
     */
    public void setPitch(float pitch) {
        this.mPitch = pitch;
    }

    /**
     * Get pose roll angle of a face
     *
     * @return roll
     */
    public float getRoll() {
        return mRoll;
    }

    /**
     * Set pose roll angle of a face
     *
     * @param roll pose roll angle of a face
     */
    public void setRoll(float roll) {
        this.mRoll = roll;
    }

    /**
     * Get the location rectangle under beauty conditions
     *
     * @return Rect
     */
    public Rect getFaceRectBeauty() {
        return mFaceRectBeauty;
    }

    /**
     * Get the location rectangle
     *
     * @return Rect
     */
    public Rect getRectFaceRect() {
        // Returns the stored Rect in left, top, right, bottom form, the same object
        // convertToBundle writes.
        return faceRect;
    }


    /**
     * Converts the stored right/bottom edges into a width and height, building a new BoundingBox
     * on each call. Rect(10, 20, 110, 220) becomes left 10, top 20, width 100, height 200.
     */
    public BoundingBox getFaceRect() {
        if (faceRect == null) {
            return null;
        }

        int width = faceRect.right - faceRect.left;
        int height = faceRect.bottom - faceRect.top;

        return new BoundingBox(faceRect.left, faceRect.top, width, height);
    }

    /**
     * Inverse of getFaceRect: left 10, top 20, width 100, height 200 gives Rect(10, 20, 110, 220).
     * A null box leaves the current rect in place, unlike the Rect overload.
     */
    public void setFaceRect(BoundingBox rect) {
        if (rect != null) {
            int right = rect.getWidth() + rect.getLeft();
            int bottom = rect.getHeight() + rect.getTop();
            this.faceRect = new Rect(rect.getLeft(), rect.getTop(), right, bottom);
        }
    }

    /**
     * Stores the reference as given, including null, which removes the rect from later bundles.
     */
    public void setFaceRect(Rect rect) {
        this.faceRect = rect;
    }

    /**
     * Set the location rectangle under the beauty camera condition
     *
     * @param rect rect
     */
    public void setFaceRectBeauty(Rect rect) {
        mFaceRectBeauty = rect;
    }

    /**
     * Get the confidence level of face rect
     *
     * @return faceConfidenceLevel
     */
    public float getFaceConfidenceLevel() {
        return faceConfidenceLevel;
    }

    /**
     * Set the confidence level of face rect
     *
     * @param faceConfidenceLevel faceConfidenceLevel
     */
    public void setFaceConfidenceLevel(float faceConfidenceLevel) {
        this.faceConfidenceLevel = faceConfidenceLevel;
    }

    /**
     * Get the score of the face feature. If the scoring function is not available, returns 0.0
     *
     * @return mScore
     */
    public float getScore() {
        return mScore;
    }

    /**
     * Set the score of the face feature
     *
     * @param score score
     */
    public void setScore(float score) {
        this.mScore = score;
    }

    /**
     * @return ScoreLevel
     * @see ScoreLevel
     */
    public int getScoreLevel() {
        return mScoreLevel;
    }

    public void setScoreLevel(int scoreLevel) {
        this.mScoreLevel = scoreLevel;
    }

    /**
     * Get the age of a face
     *
     * @return mAge
     */
    public int getAge() {
        return mAge;
    }

    /**
     * Set the age of a face
     *
     * @param age age
     */
    public void setAge(int age) {
        this.mAge = age;
    }

    /**
     * Get the age feature of a face
     *
     * @return age feature
     */
    public List<Float> getAgeFeature() {
        return ageFeature;
    }

    /**
     * Unboxes the list into a new array, leaving 0.0 for null elements; a null list gives a null
     * array, which convertToBundle writes as is.
     */
    private float[] getArrayAgeFeature() {
        if (ageFeature != null) {
            float[] array = new float[ageFeature.size()];
            for (int i = 0; i < ageFeature.size(); ++i) {
                Float value = ageFeature.get(i);
                if (value != null) {
                    array[i] = value;
                }
            }
            return array;
        }
        return null;
    }

    /**
     * Set the age feature of a face
     *
     * @param ageFeature age feature
     */
    public void setAgeFeature(List<Float> ageFeature) {
        this.ageFeature = ageFeature;
    }

    /**
     * Set the age feature of a face
     *
     * @param ageFeature age feature
     */
    public void setAgeFeature(float[] ageFeature) {
        // A null array leaves the current list untouched; otherwise a new mutable list replaces
        // it, one element per array value.
        if (ageFeature != null) {
            this.ageFeature = new ArrayList<>(ageFeature.length);
            for (float f : ageFeature) {
                this.ageFeature.add(f);
            }
        }
    }

    /**
     *  Get the probability of each age class.
     *
     * @return age class probabilities
     */
    public List<Float> getAgeProbDistribution() {
        return ageProbDistribution;
    }

    /**
     * Same flattening as getArrayAgeFeature: null elements become 0.0 and a null list gives null.
     */
    private float[] getArrayAgeProbDistribution() {
        if (ageProbDistribution != null) {
            float[] array = new float[ageProbDistribution.size()];
            for (int i = 0; i < ageProbDistribution.size(); ++i) {
                Float value = ageProbDistribution.get(i);
                if (value != null) {
                    array[i] = value;
                }
            }
            return array;
        }
        return null;
    }

    /**
     *  Set the probability of each age class.
     *
     * @param ageProbDistribution the probability of each age class.
     */
    public void setAgeProbDistribution(List<Float> ageProbDistribution) {
        this.ageProbDistribution = ageProbDistribution;
    }

    /**
     *  Set the probability of each age class.
     *
     * @param ageProbDistribution the probability of each age class.
     */
    public void setAgeProbDistribution(float[] ageProbDistribution) {
        // A null array keeps the existing distribution; otherwise the values are copied into a
        // fresh list in the same order.
        if (ageProbDistribution != null) {
            this.ageProbDistribution = new ArrayList<>(ageProbDistribution.length);
            for (float f : ageProbDistribution) {
                this.ageProbDistribution.add(f);
            }
        }
    }

    /**
     * Get the gender of a face
     *
     * @return mGender
     */
    public int getGender() {
        return mGender;
    }

    /**
     * Set the gender of a face
     *
     * @param gender gender
     */
    public void setGender(int gender) {
        this.mGender = gender;
    }

    /**
     * @return the confidence level of gender estimation inference data
     */
    public float getGenderConfidenceLevel() {
        return mGenderConfidenceLevel;
    }

    /**
     * set the confidence level of gender estimation inference data
     *
     * @param confidenceLevel confidenceLevel
     */
    public void setGenderConfidenceLevel(float confidenceLevel) {
        this.mGenderConfidenceLevel = confidenceLevel;
    }

    /**
     * return the confidence level of isUnderage class predict result
     *
     * @return confidence level of the underage result
     */
    public float getUnderageConfidenceLevel() {
        return mUnderageConfidenceLevel;
    }

    /**
     * set the confidence level of isUnderage class predict result
     *
     * @param underageConfidenceLevel underageConfidenceLevel
     */
    public void setUnderageConfidenceLevel(float underageConfidenceLevel) {
        this.mUnderageConfidenceLevel = underageConfidenceLevel;
    }

    /**
     * Get underage or not.
     * -1 means class is not defined, 0 means not underage, 1 means underage
     *
     * @return underage or not
     */
    public int getUnderage() {
        return mUnderage;
    }

    /**
     * set underage or not. -1 means class is not defined, 0 means not underage, 1 means underage
     *
     * @param underage is underage or not
     */
    public void setUnderage(int underage) {
        this.mUnderage = underage;
    }

    /**
     * @return emotion score
     */
    public float getEmotionScore() {
        return emotionScore;
    }

    /**
     * set emotion score
     *
     * @param emotionScore emotionScore
     */
    public void setEmotionScore(float emotionScore) {
        this.emotionScore = emotionScore;
    }

    /**
     * @return emotion type
     */
    public int getEmotionType() {
        return emotionType;
    }

    /**
     * set emotion type
     *
     * @param emotionType emotionType
     */
    public void setEmotionType(int emotionType) {
        this.emotionType = emotionType;
    }

    /**
     * Scales only the integer positions of the five landmarks; the rects, the dense landmarks and
     * the float positions keep their values. If the five points have not been derived yet, nothing
     * is scaled, so call getFiveLandmarks first when they should come from the dense array.
     */
    public void doScale(float sacle) {
        if (fiveLandmarks != null) {
            for (FaceLandmark faceLandmark : fiveLandmarks) {
                faceLandmark.doScale(sacle);
            }
        }
    }

    /**
     * One key landmark: a type code from the constants below plus the same point in integer and
     * float form; the SerializedName annotations fix the field names Gson reads and writes.
     */
    public static class FaceLandmark {
        /**
         * Row indices into the 478-row dense array used by getFiveLandmarks; they must stay below
         * LANDMARKS_LENGTH.
         */
        private static final int INDEX_LEFT_EYE = 468;
        private static final int INDEX_RIGHT_EYE = 473;
        private static final int INDEX_NOSE_BASE = 4;
        private static final int INDEX_LEFT_MOUTH = 61;
        private static final int INDEX_RIGHT_MOUTH = 291;

        public static final int LEFT_EYE = 0;

        public static final int RIGHT_EYE = 1;

        public static final int NOSE_BASE = 2;

        public static final int LEFT_MOUTH_CORNER = 3;

        public static final int RIGHT_MOUTH_CORNER = 4;

        public static final int NOT_DEFINED = -1;

        @SerializedName("type")
        private int mType = NOT_DEFINED;

        @SerializedName("position")
        private Point mPosition;

        @SerializedName("positionF")
        private PointF mPositionF;

        /**
         * Used only by fromBundle, which fills the fields through the setters.
         */
        private FaceLandmark() {}

        public FaceLandmark(int type, Point position, PointF positionF) {
            this.mType = type;
            this.mPosition = position;
            this.mPositionF = positionF;
        }

        /**
         * The keys here must match fromBundle exactly, or the type and positions come back as
         * defaults.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("face_bundle_key_five_landmark_type", mType);
            bundle.putParcelable("face_bundle_key_five_landmark_position", mPosition);
            bundle.putParcelable("face_bundle_key_landmark_positionF", mPositionF);
            return bundle;
        }

        /**
         * Returns null for a null bundle, and convertToVisionResult drops such entries. A bundle
         * missing the type key yields type 0 (LEFT_EYE) rather than NOT_DEFINED, because
         * Bundle.getInt defaults to 0.
         */
        public static FaceLandmark fromBundle(Bundle bundle) {
            if (bundle == null) {
                return null;
            }

            FaceLandmark faceLandmark = new FaceLandmark();
            faceLandmark.setType(bundle.getInt("face_bundle_key_five_landmark_type"));
            faceLandmark.setPosition(
                    (Point) bundle.getParcelable("face_bundle_key_five_landmark_position"));
            faceLandmark.setPositionF(
                    (PointF) bundle.getParcelable("face_bundle_key_landmark_positionF"));
            return faceLandmark;
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            this.mType = type;
        }

        public Point getPosition() {
            return mPosition;
        }

        public void setPosition(Point position) {
            this.mPosition = position;
        }

        /**
         * Get the landmark position in floating point coordinates
         *
         * @return PointF
         */
        public PointF getPositionF() {
            return mPositionF;
        }

        public void setPositionF(PointF position) {
            this.mPositionF = position;
        }

        /**
         * Multiplies and truncates the integer position only, so (101, 50) at scale 0.5 becomes
         * (50, 25). The float position keeps its old value, so the two forms can disagree
         * afterwards.
         */
        public void doScale(float scale) {
            if (mPosition != null) {
                mPosition.x = (int) (mPosition.x * scale);
                mPosition.y = (int) (mPosition.y * scale);
            }
        }
    }

    /**
     * Number of values per dense landmark row: x and y.
     */
    private static final int LANDMARKS_DIMENSIION = 2;

    /**
     * The exact row count getFiveLandmarks needs before it reads the fixed rows.
     */
    private static final int LANDMARKS_LENGTH = 478;

    /**
     * Rebuilds the dense array from a bundle list, mapping SizeF width to x and height to y. A
     * null or empty list only logs a warning and keeps the current array. fiveLandmarks is left
     * alone either way.
     */
    private void setLandMarks(List<SizeF> landMarks) {
        if (landMarks == null || landMarks.isEmpty()) {
            VisionLog.warn(TAG, "land marks list is empty");
            return;
        }

        int size = landMarks.size();
        // Allocates one row per list entry, whatever the count, so a list without exactly 478
        // entries is stored but gives no derived five points.
        landmarks478 = new float[size][LANDMARKS_DIMENSIION];
        for (int i = 0; i < size; i++) {
            SizeF tmp = landMarks.get(i);
            landmarks478[i][0] = tmp.getWidth();
            landmarks478[i][1] = tmp.getHeight();
        }
    }

    /**
     * Packs the dense rows into SizeF values, x as width and y as height. The result is never
     * null: with no landmarks it is empty. At the first null or short row, it logs and returns
     * only the points collected before it.
     */
    private ArrayList<SizeF> getLandMarks() {
        ArrayList<SizeF> pointFList = new ArrayList<>();
        if (landmarks478 == null || landmarks478.length == 0) {
            return pointFList;
        }

        for (int i = 0; i < landmarks478.length; i++) {
            if (landmarks478[i] == null || landmarks478[i].length < LANDMARKS_DIMENSIION) {
                VisionLog.info(TAG, "land mark data is error: " + i);
                return pointFList;
            }
            pointFList.add(new SizeF(landmarks478[i][0], landmarks478[i][1]));
        }

        return pointFList;
    }

    /**
     * Get the face feature data
     *
     * @return feature result
     */
    private float[] getArrayFaceFeature() {
        if (faceFeature != null) {
            float[] array = new float[faceFeature.size()];
            for (int i = 0; i < faceFeature.size(); ++i) {
                Float value = faceFeature.get(i);
                if (value != null) {
                    array[i] = value;
                }
            }
            return array;
        }
        return null;
    }

    /**
     * A null array leaves the current feature list unchanged; otherwise the values are copied into
     * a new list in order.
     */
    public void setFaceFeature(float[] faceFeature) {
        if (faceFeature != null) {
            this.faceFeature = new ArrayList<>(faceFeature.length);
            for (float f : faceFeature) {
                this.faceFeature.add(f);
            }
        }
    }

    /**
     * Get the face feature data
     *
     * @return List<Float> featureResult
     */
    public List<Float> getFaceFeature() {
        return faceFeature;
    }

    public void setFaceFeature(List<Float> faceFeature) {
        this.faceFeature = faceFeature;
    }

    /**
     * Get the face feature algorithm results, keyed by feature name
     *
     * @return featureResultInfo
     */
    public HashMap<String, Integer> getFeatureResultInfo() {
        return featureResultInfo;
    }

    public void setFeatureResultInfo(HashMap<String, Integer> featureResultInfo) {
        this.featureResultInfo = featureResultInfo;
    }

    /**
     * Recreates the map if a null map was set through setFeatureResultInfo; a repeated model name
     * overwrites the earlier result.
     */
    public void addFeatureResultInfo(String modelName, int result) {
        if (this.featureResultInfo == null) {
            this.featureResultInfo = new HashMap<>();
        }
        this.featureResultInfo.put(modelName, result);
    }

    /**
     * Writes every field under its key. The five landmarks, the beauty rect with its confidence,
     * and the face rect are written only when present. The five points are written only if already
     * set or derived, while the dense landmarks always go as a list, so the receiving side can
     * still derive them.
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("face_bundle_key_face_id", getFaceId());
        bundle.putFloat("face_bundle_key_qualityScore", mQualityScore);

        // Reads the field directly rather than calling getFiveLandmarks, so this method never
        // triggers derivation.
        if (fiveLandmarks != null && !fiveLandmarks.isEmpty()) {
            ArrayList<Bundle> arrayList = new ArrayList<>();
            for (FaceLandmark item : fiveLandmarks) {
                arrayList.add(item.toBundle());
            }

            bundle.putParcelableArrayList("face_bundle_key_five_Landmarks", arrayList);
        }
        bundle.putFloat("face_bundle_key_yaw", mYaw);
        bundle.putFloat("face_bundle_key_pitch", mPitch);
        bundle.putFloat("face_bundle_key_roll", mRoll);
        if (mFaceRectBeauty != null) {
            bundle.putParcelable("face_bundle_key_faceRectBeauty", mFaceRectBeauty);
            bundle.putFloat("face_bundle_face_rect_confidence_level", faceConfidenceLevel);
        }

        if (faceRect != null) {
            bundle.putParcelable("face_bundle_key_Face_Rect", faceRect);
        }

        bundle.putFloat("face_bundle_key_score", mScore);
        bundle.putInt("face_bundle_key_age", mAge);
        bundle.putInt("face_bundle_key_underage", mUnderage);
        bundle.putFloat("face_bundle_key_underageConfidenceLevel", mUnderageConfidenceLevel);
        bundle.putInt("face_bundle_key_gender", mGender);
        bundle.putFloat("face_bundle_key_genderConfidenceLevel", mGenderConfidenceLevel);
        bundle.putFloat("face_bundle_key_emotion", emotionScore);
        bundle.putInt("face_bundle_key_emotion_type", emotionType);
        bundle.putInt("face_bundle_key_mask", mask);
        bundle.putInt("face_bundle_key_left_eye_status", leftEyeStatus);
        bundle.putInt("face_bundle_key_right_eye_status", rightEyeStatus);
        bundle.putInt("face_bundle_eye_status", eyesStatus);
        bundle.putFloat("face_bundle_key_left_eye_status_conf", leftEyeStatusConf);
        bundle.putFloat("face_bundle_key_right_eye_status_conf", rightEyeStatusConf);
        bundle.putParcelableArrayList("face_bundle_land_marks", (ArrayList) getLandMarks());
        bundle.putFloatArray("face_bundle_face_feature", getArrayFaceFeature());
        bundle.putBooleanArray("face_bundle_land_mark_occlusion", getIsOcclusion());
        bundle.putSerializable("face_bundle_feature_result", featureResultInfo);
        bundle.putFloatArray("face_bundle_age_feature", getArrayAgeFeature());
        bundle.putFloatArray("face_bundle_age_prob_distribution", getArrayAgeProbDistribution());
        bundle.putInt("face_bundle_score_level", mScoreLevel);
        bundle.putInt("face_bundle_face_direction", faceDirection);
        bundle.putInt("face_bundle_face_num", faceNum);
        bundle.putFloat("face_bundle_yaw_from_chip", yawFromChip);
        bundle.putFloat("face_bundle_pitch_from_chip", pitchFromChip);
        bundle.putFloat("face_bundle_roll_from_chip", rollFromChip);

        return bundle;
    }

    /**
     * Defaults to 0, the same value as FaceDirection.TOP, while convertToVisionResult uses -1 when
     * the key is missing.
     */
    private int faceDirection;

    private int faceNum;

    /**
     * @return faceDirection
     * @see FaceDirection
     */
    public int getFaceDirection() {
        return faceDirection;
    }

    public void setFaceDirection(int faceDirection) {
        this.faceDirection = faceDirection;
    }

    public int getFaceNum() {
        return faceNum;
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    public float getPitchFromChip() {
        return pitchFromChip;
    }

    public void setPitchFromChip(float pitchFromChip) {
        this.pitchFromChip = pitchFromChip;
    }

    public float getRollFromChip() {
        return rollFromChip;
    }

    public void setRollFromChip(float rollFromChip) {
        this.rollFromChip = rollFromChip;
    }

    public float getYawFromChip() {
        return yawFromChip;
    }

    public void setYawFromChip(float yawFromChip) {
        this.yawFromChip = yawFromChip;
    }

    /**
     * Ignores this instance's fields and builds a fresh Face from the bundle. A null bundle gives
     * result code 101 and no face; otherwise code 0 with the face. Most missing keys fall back to
     * Bundle defaults of 0, 0.0 or null, so a missing age reads as 0, not -1. The face id, emotion
     * type, score level, face direction and chip angles use explicit fallbacks.
     */
    @Override
    public VisionResult<Face> convertToVisionResult(Bundle bundle) {
        VisionResult<Face> result = new VisionResult<>();
        if (bundle == null) {
            result.setResultCode(101);
            return result;
        }

        Face face = new Face();
        face.setFaceId(bundle.getInt("face_bundle_key_face_id", INVALID_VALUE));
        face.setQualityScore(bundle.getFloat("face_bundle_key_qualityScore"));

        ArrayList<Parcelable> faceLandmarkArray =
                bundle.getParcelableArrayList("face_bundle_key_five_Landmarks");
        if (faceLandmarkArray != null && !faceLandmarkArray.isEmpty()) {
            ArrayList<FaceLandmark> arrayList = new ArrayList<>();
            for (Parcelable item : faceLandmarkArray) {
                // Entries that are not Bundles become null and are skipped, so the rebuilt list
                // can be shorter than the one sent.
                FaceLandmark faceLandmark = FaceLandmark.fromBundle(item instanceof Bundle ? (Bundle) item : null);
                if (faceLandmark != null) {
                    arrayList.add(faceLandmark);
                }
            }

            // Set only when at least one entry arrived; otherwise fiveLandmarks stays null, and
            // getFiveLandmarks can later derive the points from the dense landmarks restored
            // below.
            face.setFiveLandmarks(arrayList);
        }

        face.setYaw(bundle.getFloat("face_bundle_key_yaw"));
        face.setPitch(bundle.getFloat("face_bundle_key_pitch"));
        face.setRoll(bundle.getFloat("face_bundle_key_roll"));
        face.setFaceRectBeauty((Rect) bundle.getParcelable("face_bundle_key_faceRectBeauty"));
        face.setFaceRect((Rect) bundle.getParcelable("face_bundle_key_Face_Rect"));
        face.setFaceConfidenceLevel(bundle.getFloat("face_bundle_face_rect_confidence_level"));
        face.setScore(bundle.getFloat("face_bundle_key_score"));
        face.setAge(bundle.getInt("face_bundle_key_age"));
        face.setUnderage(bundle.getInt("face_bundle_key_underage"));
        face.setUnderageConfidenceLevel(bundle.getFloat("face_bundle_key_underageConfidenceLevel"));
        face.setGender(bundle.getInt("face_bundle_key_gender"));
        face.setGenderConfidenceLevel(bundle.getFloat("face_bundle_key_genderConfidenceLevel"));
        face.setEmotionScore(bundle.getFloat("face_bundle_key_emotion"));
        face.setEmotionType(bundle.getInt("face_bundle_key_emotion_type", -1));
        face.setMask(bundle.getInt("face_bundle_key_mask"));
        face.setLeftEyeStatus(bundle.getInt("face_bundle_key_left_eye_status"));
        face.setRightEyeStatus(bundle.getInt("face_bundle_key_right_eye_status"));
        face.setEyesStatus(bundle.getInt("face_bundle_eye_status"));
        face.setLeftEyeStatusConf(bundle.getFloat("face_bundle_key_left_eye_status_conf"));
        face.setRightEyeStatusConf(bundle.getFloat("face_bundle_key_right_eye_status_conf"));
        // The list from the bundle is handed over untyped, and setLandMarks reads each element as
        // a SizeF.
        face.setLandMarks((List) bundle.getParcelableArrayList("face_bundle_land_marks"));
        face.setIsOcclusion(bundle.getBooleanArray("face_bundle_land_mark_occlusion"));
        face.setFaceFeature(bundle.getFloatArray("face_bundle_face_feature"));
        // Accepted only when the stored object is a HashMap; anything else leaves the new Face
        // with its empty map.
        Serializable featureResult = bundle.getSerializable("face_bundle_feature_result");
        if (featureResult instanceof HashMap) {
            face.setFeatureResultInfo((HashMap<String, Integer>) featureResult);
        }
        // A null array from a missing key leaves the age feature and distribution as their empty
        // default lists.
        face.setAgeFeature(bundle.getFloatArray("face_bundle_age_feature"));
        face.setAgeProbDistribution(bundle.getFloatArray("face_bundle_age_prob_distribution"));
        face.setScoreLevel(bundle.getInt("face_bundle_score_level", ScoreLevel.LEVEL_FIRST));
        face.setFaceDirection(bundle.getInt("face_bundle_face_direction", -1));
        face.setFaceNum(bundle.getInt("face_bundle_face_num"));
        face.setYawFromChip(bundle.getFloat("face_bundle_yaw_from_chip", INVALID_VALUE));
        face.setPitchFromChip(bundle.getFloat("face_bundle_pitch_from_chip", INVALID_VALUE));
        face.setRollFromChip(bundle.getFloat("face_bundle_roll_from_chip", INVALID_VALUE));

        result.setResultCode(0);
        result.setResult(face);

        return result;
    }

    /**
     * Codes for mScoreLevel; LEVEL_FIRST is also the fallback when a bundle has no score level.
     */
    public interface ScoreLevel {
        int LEVEL_FIRST = 1;

        int LEVEL_SECOND = 2;
    }

    /**
     * Codes for the mask field; the field's default of -1 matches neither code.
     */
    public interface MaskStatus {
        int NO_MASK = 0;

        int HAVE_MASK = 1;
    }

    /**
     * Codes for the eyesStatus field, which defaults to -1 when no status is set.
     */
    public interface EyeStatus {
        /**
         * Eye close
         */
        int CLOSE_EYES = 0;

        /**
         * Eye open
         */
        int OPEN_EYES = 1;
    }

    /**
     * Codes for faceDirection, 0 through 3; the -1 fallback used when reading a bundle matches
     * none of them.
     */
    public interface FaceDirection {
        int TOP = 0;

        int LEFT = 1;

        int DOWN = 2;

        int RIGHT = 3;
    }

    /**
     * Codes for emotionType; EMOTION_TYPE_UNCERTAIN equals the field's default of -1.
     * EMOTION_TYPE_NUM is 8, one more than the highest code, matching the eight codes 0 through 7.
     */
    public interface EmotionType {
        int EMOTION_TYPE_UNCERTAIN = -1;

        int EMOTION_TYPE_OTHER = 0;

        int EMOTION_TYPE_HAPPINESS = 1;

        int EMOTION_TYPE_SADNESS = 2;

        int EMOTION_TYPE_ANGER = 3;

        int EMOTION_TYPE_SURPRISE = 4;

        int EMOTION_TYPE_FEAR = 5;

        int EMOTION_TYPE_DISGUST = 6;

        int EMOTION_TYPE_NEUTRAL = 7;

        int EMOTION_TYPE_NUM = 8;
    }
}
