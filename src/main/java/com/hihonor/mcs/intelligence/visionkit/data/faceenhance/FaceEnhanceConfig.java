package com.hihonor.mcs.intelligence.visionkit.data.faceenhance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片精修参数
 */
public class FaceEnhanceConfig implements Parcelable {
    /**
     * 调色模型
     */
    public static final int FEATURE_ENHANCE_MODEL = 1 << 2;
    /**
     * 质量检测模型
     */
    public static final int FEATURE_QUALITY_DETECT_MODEL = 1 << 1;
    /**
     * 默认全部执行
     */
    public static final int FEATURE_ALL = FEATURE_ENHANCE_MODEL | FEATURE_QUALITY_DETECT_MODEL;
    public static final Parcelable.Creator<FaceEnhanceConfig> CREATOR = new Parcelable.Creator<FaceEnhanceConfig>() {
        @Override
        public FaceEnhanceConfig createFromParcel(Parcel source) {
            return new FaceEnhanceConfig(source);
        }

        @Override
        public FaceEnhanceConfig[] newArray(int size) {
            return new FaceEnhanceConfig[size];
        }
    };
    private static final String TAG = "FaceEnhanceConfig";
    /**
     * 是否对图片进行人脸检测，true为调用方已做人脸检测，硬件侧直接进入精修流程，不做人脸检测
     */
    private boolean isNeedFaceDetect;
    /**
     * 人脸区域精修增强类型
     */
    private int enhanceType;
    /**
     * 请求使能功能，质量检测模型，调色模型
     */
    private int featureType = FEATURE_ALL;

    public FaceEnhanceConfig() {
    }

    /**
     * 需要指定featureType这个参数，表明调用方本需要使能的是调色模型还是识别质量模型
     *
     * @param featureType 请求使能功能 {@link #FEATURE_QUALITY_DETECT_MODEL} {@link #FEATURE_ENHANCE_MODEL}
     * @param isNeedFaceDetect 是否对图片进行人脸检测，true为调用方已做人脸检测，硬件侧直接进入精修流程，不做人脸检测
     */
    public FaceEnhanceConfig(int featureType,boolean isNeedFaceDetect) {
       this.featureType = featureType;
       this.isNeedFaceDetect = isNeedFaceDetect;
    }

    public boolean isNeedFaceDetect() {
        return isNeedFaceDetect;
    }

    public void setNeedFaceDetect(boolean needFaceDetect) {
        isNeedFaceDetect = needFaceDetect;
    }

    public int getEnhanceType() {
        return enhanceType;
    }

    public void setEnhanceType(int enhanceType) {
        this.enhanceType = enhanceType;
    }

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled representation. For
     * example, if the object will include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},the
     * return value of this method must include the {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 给parcel写入parcelable
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or
     * {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, and the Parcel constructor reads it back with
        // != 0. The field order here must match that constructor.
        dest.writeByte(this.isNeedFaceDetect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.enhanceType);
        dest.writeInt(this.featureType);
    }

    protected FaceEnhanceConfig(Parcel in) {
        this.isNeedFaceDetect = in.readByte() != 0;
        this.enhanceType = in.readInt();
        this.featureType = in.readInt();
    }

    // 类方法：判断是否需要使能质量检测模型
    public static boolean isNeedQualityDetect(int featureFlags) {
        // Tests the bit on its own, so other set bits do not matter. For example, 6 has bit 2 set,
        // so the result is true.
        return (featureFlags & FEATURE_QUALITY_DETECT_MODEL) == FEATURE_QUALITY_DETECT_MODEL;
    }

    // 类方法：判断是否需要使能调色模型
    public static boolean isNeedEnhance(int featureFlags) {
        return (featureFlags & FEATURE_ENHANCE_MODEL) == FEATURE_ENHANCE_MODEL;
    }
}
