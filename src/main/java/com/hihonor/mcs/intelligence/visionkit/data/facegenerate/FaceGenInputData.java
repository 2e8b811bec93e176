/*
 * Holds one face's detection data and converts it to and from a Bundle keyed by
 * FaceGenerateConstant strings. The data covers ids, yaw/roll/pitch, bounding box, face and body
 * landmarks, feature vector, eye status, emotion, occlusion flags, version, quality score and a
 * bitmap. Landmarks are stored as float[n][2] rows but cross the Bundle as ArrayList<SizeF>, with
 * index 0 carried in width and index 1 in height. Features are stored as List<Float> but cross as
 * float[]. convertToVisionResult overwrites this instance's fields from the bundle and returns the
 * same object with a code read from "resultCode".
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SizeF;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸生成信息
 */
public class FaceGenInputData implements IDataProcessor<FaceGenInputData> {
    private static final String TAG = "FaceGenInputData";

    private String faceId;

    private String pictureId;

    private float yaw;

    private float roll;

    private float pitch;

    /**
     * Passed through the Bundle unchanged as an int array; its length and layout are not checked
     * here.
     */
    private int[] faceBoundingBox;

    /**
     * Each row holds two floats, mapped to a SizeF's width and height when written to a Bundle and
     * back when read.
     */
    private float[][] faceLandmarks;

    /**
     * Same row layout as faceLandmarks; after a Bundle read it is never null, because an empty or
     * missing list becomes a zero-row array.
     */
    private float[][] bodyLandmarks;

    /**
     * Boxed list in memory; converted to a primitive float[] for the Bundle and back to a new
     * ArrayList when read.
     */
    private List<Float> faceFeatures;

    private String uuid;

    private int[] eyesStatus;

    private int emotion;

    private boolean[] isOcclusion;

    private String faceVersion;

    private float faceQualityScore;

    private Bitmap bitmap;

    /**
     * FaceGenInputData
     */
    public FaceGenInputData() {
        //无参构造
    }

    /**
     * getFaceId
     *
     * @return String
     */
    public String getFaceId() {
        return faceId;
    }

    /**
     * 设置faceId
     *
     * @param faceId String
     */
    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    /**
     * getPictureId
     *
     * @return String
     */
    public String getPictureId() {
        return pictureId;
    }

    /**
     * 设置pictureId
     *
     * @param pictureId String
     */
    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    /**
     * getYaw
     *
     * @return float
     */
    public float getYaw() {
        return yaw;
    }

    /**
     * 设置yaw
     *
     * @param yaw float
     */
    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    /**
     * getPitch
     *
     * @return float
     */
    public float getPitch() {
        return pitch;
    }

    /**
     * 设置pitch
     *
     * @param pitch float
     */
    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    /**
     * getRoll
     *
     * @return float
     */
    public float getRoll() {
        return roll;
    }

    /**
     * 设置roll
     *
     * @param roll float
     */
    public void setRoll(float roll) {
        this.roll = roll;
    }

    /**
     * getFaceBoundingBox
     *
     * @return int数组
     */
    public int[] getFaceBoundingBox() {
        return faceBoundingBox;
    }

    /**
     * 设置 faceBoundingBox
     *
     * @param faceBoundingBox int
     */
    public void setFaceBoundingBox(int[] faceBoundingBox) {
        this.faceBoundingBox = faceBoundingBox;
    }

    /**
     * getFaceLandmarks
     *
     * @return float二维数组
     */
    public float[][] getFaceLandmarks() {
        return faceLandmarks;
    }

    /**
     * 设置faceLandmarks
     *
     * @param faceLandmarks float二维数组
     */
    public void setFaceLandmarks(float[][] faceLandmarks) {
        this.faceLandmarks = faceLandmarks;
    }

    /**
     * getFaceFeatures
     *
     * @return List
     */
    public List<Float> getFaceFeatures() {
        return faceFeatures;
    }

    /**
     * 设置faceFeatures
     *
     * @param faceFeatures List
     */
    public void setFaceFeatures(List<Float> faceFeatures) {
        this.faceFeatures = faceFeatures;
    }

    /**
     * getBitmap
     *
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 设置Bitmap
     *
     * @param bitmap Bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * getUuid
     *
     * @return String
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 设置UUID
     *
     * @param uuid String
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * getBodyLandmarks
     *
     * @return float二维数组
     */
    public float[][] getBodyLandmarks() {
        return bodyLandmarks;
    }

    /**
     * 设置BodyLandmarks
     *
     * @param bodyLandmarks float二维数组
     */
    public void setBodyLandmarks(float[][] bodyLandmarks) {
        this.bodyLandmarks = bodyLandmarks;
    }

    /**
     * getEyesStatus
     *
     * @return int数组
     */
    public int[] getEyesStatus() {
        return eyesStatus;
    }

    /**
     * 设置EyesStatus
     *
     * @param eyesStatus int
     */
    public void setEyesStatus(int[] eyesStatus) {
        this.eyesStatus = eyesStatus;
    }

    /**
     * getEmotion
     *
     * @return int
     */
    public int getEmotion() {
        return emotion;
    }

    /**
     * 设置emotion
     *
     * @param emotion int
     */
    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    /**
     * getIsOcclusion
     *
     * @return boolean[]
     */
    public boolean[] getIsOcclusion() {
        return isOcclusion;
    }

    /**
     * 设置isOcclusion
     *
     * @param occlusion boolean[]
     */
    public void setIsOcclusion(boolean[] occlusion) {
        isOcclusion = occlusion;
    }

    /**
     * 获取 faceVersion
     *
     * @return faceVersion
     */
    public String getFaceVersion() {
        return faceVersion;
    }

    /**
     * 设置 faceVersion
     *
     * @param faceVersion String
     */
    public void setFaceVersion(String faceVersion) {
        this.faceVersion = faceVersion;
    }

    /**
     * 获取 faceQualityScore
     *
     * @return float
     */
    public float getFaceQualityScore() {
        return faceQualityScore;
    }

    /**
     * 设置 faceQualityScore
     *
     * @param faceQualityScore float
     */
    public void setFaceQualityScore(float faceQualityScore) {
        this.faceQualityScore = faceQualityScore;
    }

    /**
     * Turns the Bundle's SizeF list back into rows: [SizeF(10,20), SizeF(30,40)] becomes
     * {{10,20},{30,40}}. On a null or empty list it only logs and returns, leaving faceLandmarks
     * at its previous value. setBodyLandMarks instead resets its field in that case.
     */
    private void setFaceLandMarks(List<SizeF> faceLandMarks) {
        if (faceLandMarks == null || faceLandMarks.isEmpty()) {
            VisionLog.warn(TAG, "faceLandMarks list is empty");
            return;
        }
        int length = faceLandMarks.size();
        float[][] floatArrays = new float[length][2];
        for (int i = 0; i < length; i++) {
            SizeF landMark = faceLandMarks.get(i);
            floatArrays[i][0] = landMark.getWidth();
            floatArrays[i][1] = landMark.getHeight();
        }
        this.faceLandmarks = floatArrays;
    }

    private void setBodyLandMarks(List<SizeF> bodyLandMarks) {
        if (bodyLandMarks == null || bodyLandMarks.isEmpty()) {
            VisionLog.warn(TAG, "bodyLandMarks list is empty");
            // A zero-row array replaces any earlier body landmarks, so a bundle without them
            // clears the field instead of keeping stale data.
            this.bodyLandmarks = new float[0][2];
            return;
        }
        int length = bodyLandMarks.size();
        float[][] floatArrays = new float[length][2];
        for (int i = 0; i < length; i++) {
            SizeF landMark = bodyLandMarks.get(i);
            floatArrays[i][0] = landMark.getWidth();
            floatArrays[i][1] = landMark.getHeight();
        }
        this.bodyLandmarks = floatArrays;
    }

    /**
     * Returns a new list that is never null, empty when nothing is stored. This lets
     * convertToBundle put it into the Bundle without a null check.
     */
    private ArrayList<SizeF> getFaceLandMarks() {
        ArrayList<SizeF> faceLandMarks = new ArrayList<>();
        if (this.faceLandmarks == null || this.faceLandmarks.length == 0) {
            VisionLog.warn(TAG, "getFaceLandMarks land marks is empty");
            return faceLandMarks;
        }
        int size = this.faceLandmarks.length;
        for (int i = 0; i < size; i++) {
            // Stops at the first null row or row shorter than two, dropping all later rows too.
            // For {{1,2},{3},{5,6}} the result is only [SizeF(1,2)].
            if (this.faceLandmarks[i] == null || this.faceLandmarks[i].length < 2) {
                VisionLog.info(TAG, "faceLandMarks data is error: " + i);
                break;
            }
            faceLandMarks.add(new SizeF(this.faceLandmarks[i][0], this.faceLandmarks[i][1]));
        }
        return faceLandMarks;
    }

    /**
     * Mirror of getFaceLandMarks for body landmarks, with the same never-null result and the same
     * stop at the first malformed row.
     */
    private ArrayList<SizeF> getBodyLandMarks() {
        ArrayList<SizeF> bodyLandMarks = new ArrayList<>();
        if (this.bodyLandmarks == null || this.bodyLandmarks.length == 0) {
            VisionLog.warn(TAG, "getBodyLandMarks land marks is empty");
            return bodyLandMarks;
        }
        int length = this.bodyLandmarks.length;
        for (int i = 0; i < length; i++) {
            if (this.bodyLandmarks[i] == null || this.bodyLandmarks[i].length < 2) {
                VisionLog.info(TAG, "bodyLandMark data is error: " + i);
                break;
            }
            bodyLandMarks.add(new SizeF(this.bodyLandmarks[i][0], this.bodyLandmarks[i][1]));
        }
        return bodyLandMarks;
    }

    /**
     * 把类属性变量转换成bundle对象
     *
     * @return Bundle 转换后的对象
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();

        // Every key written here must match the key read in convertToVisionResult; both sides
        // reference the same FaceGenerateConstant fields.
        bundle.putString(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_ID, faceId);
        bundle.putString(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_PICTURE_ID, pictureId);
        bundle.putFloat(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_YAW, yaw);
        bundle.putFloat(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_ROLL, roll);
        bundle.putFloat(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_PITCH, pitch);
        bundle.putIntArray(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_BOUNDING_BOX, faceBoundingBox);
        // Bundle has no two-dimensional float array type, so each landmark set is sent as a list
        // of SizeF pairs.
        bundle.putParcelableArrayList(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_FACE_LANDMARKS, getFaceLandMarks());
        bundle.putParcelableArrayList(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_BODY_LANDMARKS, getBodyLandMarks());

        // When there are no features the key is left out, so a receiver reading this bundle keeps
        // whatever faceFeatures it already had.
        if (this.faceFeatures == null || faceFeatures.isEmpty()) {
            VisionLog.warn(TAG, "faceFeatures is empty");
        } else {
            // Unboxes each Float into a primitive array in list order; for example, [0.5, -1.2]
            // becomes {0.5f, -1.2f}.
            float[] features = new float[faceFeatures.size()];
            for (int i = 0; i < faceFeatures.size(); i++) {
                features[i] = faceFeatures.get(i);
            }
            bundle.putFloatArray(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_FEATURES, features);
        }

        // The bitmap is stored as a Parcelable entry, and a null bitmap is stored as null.
        bundle.putParcelable(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_BITMAP, bitmap);
        bundle.putString(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_UUID, uuid);
        bundle.putIntArray(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_EYES_STATUS, eyesStatus);
        bundle.putInt(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_EMOTION, emotion);
        bundle.putBooleanArray(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_IS_OCCLUSION, isOcclusion);
        bundle.putString(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_FACE_VERSION, faceVersion);
        bundle.putFloat(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_FACE_QUALITY_SCORE, faceQualityScore);
        return bundle;
    }

    /**
     * bundle对象转换
     *
     * @param bundle bundle
     * @return VisionResult
     */
    @Override
    public VisionResult<FaceGenInputData> convertToVisionResult(Bundle bundle) {
        // A null bundle returns code 101 with no data and leaves this instance untouched.
        if (bundle == null) {
            return new VisionResult<FaceGenInputData>(
                101,
                null
            );
        }
        // The wrapper's code defaults to 101 when "resultCode" is absent; it is independent of
        // every face field read below.
        int code = bundle.getInt(
            "resultCode",
            101
        );

        faceId = bundle.getString(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_ID);
        pictureId = bundle.getString(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_PICTURE_ID);
        // Bundle.getFloat returns 0 for missing keys, so absent angles read as 0.0 rather than
        // keeping earlier values.
        yaw = bundle.getFloat(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_YAW);
        roll = bundle.getFloat(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_ROLL);
        pitch = bundle.getFloat(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_PITCH);
        faceBoundingBox = bundle.getIntArray(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_BOUNDING_BOX);
        // A missing or empty face list leaves faceLandmarks unchanged, while a missing or empty
        // body list resets bodyLandmarks to zero rows.
        setFaceLandMarks(bundle.getParcelableArrayList(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_FACE_LANDMARKS));
        setBodyLandMarks(bundle.getParcelableArrayList(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_BODY_LANDMARKS));

        float[] featureArray = bundle.getFloatArray(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_FEATURES);
        // With no feature array the previous faceFeatures is kept; otherwise a fresh list replaces
        // it, e.g. {0.5f, -1.2f} becomes [0.5, -1.2].
        if (featureArray == null || featureArray.length == 0) {
            VisionLog.warn(TAG, "faceFeatures is empty");
        } else {
            faceFeatures = new ArrayList<>();
            for (float item : featureArray) {
                faceFeatures.add(item);
            }
        }

        // Unlike the features, the bitmap and the array and string fields below are assigned
        // directly, so a missing key sets them to null.
        bitmap = bundle.getParcelable(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_BITMAP);
        uuid = bundle.getString(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_UUID);
        eyesStatus = bundle.getIntArray(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_EYES_STATUS);
        emotion = bundle.getInt(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_EMOTION);
        isOcclusion = bundle.getBooleanArray(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_IS_OCCLUSION);
        faceVersion = bundle.getString(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_FACE_VERSION);
        faceQualityScore = bundle.getFloat(FaceGenerateConstant.BUNDLE_KEY_FACE_DATA_FACE_QUALITY_SCORE);
        // Returns this same instance, so the caller's object is the one holding the decoded data.
        return new VisionResult<FaceGenInputData>(code, this);
    }
}
