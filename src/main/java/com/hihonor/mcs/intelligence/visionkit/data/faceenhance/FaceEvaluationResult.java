package com.hihonor.mcs.intelligence.visionkit.data.faceenhance;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * 单个人脸的结果
 */
public class FaceEvaluationResult implements Parcelable, IDataProcessor<FaceEvaluationResult> {
    /**
     * 是否支持精修，true表示支持精修，false表示不支持精修
     */
    private boolean isSupportEnhance;
    /**
     * 不支持精修的返回类别描述，正常图片返回0，模糊图片返回1，其他不支持类型待扩展
     */
    private int unSupportType;
    /**
     * 质量检测打分结果，0-1之间，0为模糊，1为清晰（如无需要可以不返回，默认0）
     */
    private float qualityScore;
    /**
     * 人脸数据
     */
    private FaceData faceData;

    public FaceEvaluationResult() {
    }

    /**
     * 给parcel写入parcelable
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor depends on this field order. FaceData is nested as a Parcelable,
        // so it must stay Parcelable as well.
        dest.writeByte(this.isSupportEnhance ? (byte) 1 : (byte) 0);
        dest.writeInt(this.unSupportType);
        dest.writeFloat(this.qualityScore);
        dest.writeParcelable(this.faceData, flags);
    }

    protected FaceEvaluationResult(Parcel in) {
        this.isSupportEnhance = in.readByte() != 0;
        this.unSupportType = in.readInt();
        this.qualityScore = in.readFloat();
        this.faceData = in.readParcelable(FaceData.class.getClassLoader());
    }

    public static final Creator<FaceEvaluationResult> CREATOR = new Creator<FaceEvaluationResult>() {
        @Override
        public FaceEvaluationResult createFromParcel(Parcel in) {
            return new FaceEvaluationResult(in);
        }

        @Override
        public FaceEvaluationResult[] newArray(int size) {
            return new FaceEvaluationResult[size];
        }
    };

    /**
     * 转换为 Bundle
     *
     * @return Bundle
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("face_evaluation_result_isSupportEnhance", isSupportEnhance);
        bundle.putInt("face_evaluation_result_unSupportType", unSupportType);
        bundle.putFloat("face_evaluation_result_qualityScore", qualityScore);
        // The nested face data goes in as a sub-Bundle under "faceData" and is left out when it is
        // null.
        if (faceData != null) {
            bundle.putBundle("faceData", faceData.convertToBundle());
        }
        return bundle;
    }

    /**
     * Bundle转换为VisionResult<FaceEvaluationResult>
     *
     * @param bundle Bundle
     * @return 人脸评估数据集合
     */
    @Override
    public VisionResult<FaceEvaluationResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            return new VisionResult<>(101, null);
        }
        // A missing result code gives 101, a missing quality score reads as 0, and a missing
        // support flag reads as false.
        int resultCode = bundle.getInt("resultCode", 101);
        setSupportEnhance(bundle.getBoolean("face_evaluation_result_isSupportEnhance"));
        setUnSupportType(bundle.getInt("face_evaluation_result_unSupportType"));
        setQualityScore(bundle.getFloat("face_evaluation_result_qualityScore"));
        // If "faceData" is absent, the call below gets null and returns a null result, so faceData
        // ends up null.
        Bundle faceDataBundle = bundle.getBundle("faceData");
        // A FaceData is created only so there is an object to call the conversion on; the
        // converted result then replaces it.
        if (faceData == null) {
            faceData = new FaceData();
        }
        VisionResult<FaceData> faceDataVisionResult = faceData.convertToVisionResult(faceDataBundle);
        if (faceDataVisionResult != null) {
            setFaceData(faceDataVisionResult.getResult());
        }
        return new VisionResult<>(resultCode, this);
    }

    public static Creator<FaceEvaluationResult> getCREATOR() {
        return CREATOR;
    }

    public boolean isSupportEnhance() {
        return isSupportEnhance;
    }

    public void setSupportEnhance(boolean supportEnhance) {
        isSupportEnhance = supportEnhance;
    }

    public int getUnSupportType() {
        return unSupportType;
    }

    public void setUnSupportType(int unSupportType) {
        this.unSupportType = unSupportType;
    }

    public float getQualityScore() {
        return qualityScore;
    }

    public void setQualityScore(float qualityScore) {
        this.qualityScore = qualityScore;
    }

    public FaceData getFaceData() {
        return faceData;
    }

    public void setFaceData(FaceData faceData) {
        this.faceData = faceData;
    }

    @Override
    public String toString() {
        String faceDataStr = faceData != null ? faceData.toString() : "";
        return "FaceEvaluationResult{" + "isSupportEnhance=" + isSupportEnhance + ", unSupportType=" + unSupportType
            + ", qualityScore=" + qualityScore + ", faceData=" + faceDataStr + '}';
    }

    /**
     * 做缩放
     *
     * @param scale 缩放
     */
    public void doScale(float scale) {
        // Only the face box is scaled. The quality score and the other fields stay the same.
        if (faceData != null) {
            faceData.doScale(scale);
        }
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled representation. For
     * example, if the object will include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
