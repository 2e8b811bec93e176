/*
 * Carries the outcome of a face enhancement run: a process type, the enhanced Bitmap, a list of
 * per-face evaluation results and a result code. It moves either as a Parcel, where writeToParcel
 * and the Parcel constructor must keep the same field order, or as a Bundle, where convertToBundle
 * and convertToVisionResult share string keys. convertToVisionResult fills this same instance and
 * wraps it with a separate code read from the Bundle.
 */
package com.hihonor.mcs.intelligence.visionkit.data.faceenhance;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片精修结果
 */
public class FaceEnhanceResult implements Parcelable, IDataProcessor<FaceEnhanceResult> {
    /**
     * 处理类型
     * 1 处理了原图，2 处理了原图的复制数据
     */
    private int processType;
    /**
     * 调色结果的bitmap
     */
    private Bitmap enhanceImage;
    /**
     * 人脸信息结果list
     */
    private ArrayList<FaceEvaluationResult> faceInfo;

    /**
     * 错误码
     */
    private int resultCode;

    /**
     * Parcelable requires this static creator, and Parcel reads of this type rebuild objects
     * through it.
     */
    public static final Creator<FaceEnhanceResult> CREATOR = new Creator<FaceEnhanceResult>() {
        @Override
        public FaceEnhanceResult createFromParcel(Parcel source) {
            return new FaceEnhanceResult(source);
        }

        @Override
        public FaceEnhanceResult[] newArray(int size) {
            return new FaceEnhanceResult[size];
        }
    };

    public FaceEnhanceResult() {
    }

    public int getProcessType() {
        return processType;
    }

    public void setProcessType(int processType) {
        this.processType = processType;
    }

    public Bitmap getEnhanceImage() {
        return enhanceImage;
    }

    public void setEnhanceImage(Bitmap enhanceImage) {
        this.enhanceImage = enhanceImage;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object and in
     * any later parcelling.
     */
    public List<FaceEvaluationResult> getFaceInfo() {
        return faceInfo;
    }

    /**
     * Takes an ArrayList because convertToBundle hands the list to putParcelableArrayList, which
     * accepts only that type.
     */
    public void setFaceInfo(ArrayList<FaceEvaluationResult> faceInfo) {
        this.faceInfo = faceInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Parcelable接口的写入方法
     *
     * @param dest 目标Parcel
     * @param flags 标志位
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is processType, image, list, then code; the Parcel constructor reads in
        // exactly this order, so a change on one side must be made on the other.
        dest.writeInt(processType);
        dest.writeParcelable(enhanceImage, flags);
        dest.writeTypedList(faceInfo);
        dest.writeInt(resultCode);
    }

    protected FaceEnhanceResult(Parcel in) {
        this.processType = in.readInt();
        this.enhanceImage = in.readParcelable(Bitmap.class.getClassLoader());
        // Pairs with writeTypedList, which writes elements without class names, so the element
        // creator must be supplied here.
        this.faceInfo = in.createTypedArrayList(FaceEvaluationResult.CREATOR);
        this.resultCode = in.readInt();
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("face_enhance_result_process_type", processType);
        bundle.putParcelable("face_enhance_result_enhance_image", enhanceImage);
        bundle.putParcelableArrayList("face_enhance_result_face_eva_info", faceInfo);
        // Stored under its own key, not under "resultCode", which is the key convertToVisionResult
        // reads for the wrapper code.
        bundle.putInt("face_enhance_result_code", resultCode);
        return bundle;
    }

    @Override
    public VisionResult<FaceEnhanceResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            // A null Bundle leaves this object untouched and returns code 101 with no result.
            return new VisionResult<>(101, null);
        }
        // Defaults to 101 when the key is absent; a Bundle made only by convertToBundle has no
        // such key, so it yields 101 here while the result code field still receives the stored
        // value.
        int resultCode = bundle.getInt("resultCode", 101);
        // Missing keys leave ints at 0 and objects at null, since these getters without explicit
        // defaults return those values.
        setProcessType(bundle.getInt("face_enhance_result_process_type"));
        setEnhanceImage(bundle.getParcelable("face_enhance_result_enhance_image"));
        setFaceInfo(bundle.getParcelableArrayList("face_enhance_result_face_eva_info"));
        setResultCode(bundle.getInt("face_enhance_result_code"));
        return new VisionResult<>(resultCode, this);
    }

    /**
     * 重写toString方法
     *
     * @return 字符串表示
     */
    @Override
    public String toString() {
        // Prints only the width and height, which keeps pixel data out of the string.
        String enhanceImageInfo = enhanceImage != null ? (enhanceImage.getWidth() + ";" + enhanceImage.getHeight())
            : "null";
        StringBuilder faceEvaluationResultStr = new StringBuilder();
        if (faceInfo != null && !faceInfo.isEmpty()) {
            for (FaceEvaluationResult bean : faceInfo) {
                faceEvaluationResultStr.append(bean.toString());
            }
        }
        // The per-face entries are joined with no separator.
        return "FaceEnhanceResult{" + "processType=" + processType + ", enhanceImage=" + enhanceImageInfo
            + ", faceInfo=" + faceEvaluationResultStr + ", resultCode=" + resultCode + '}';
    }

    /**
     * 实现describeContents方法
     *
     * @return 描述内容
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
