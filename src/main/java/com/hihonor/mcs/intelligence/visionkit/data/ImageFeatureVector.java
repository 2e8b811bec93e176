/*
 * Holds an image feature vector together with its model version and its alpha and beta
 * coefficients, and can be passed on either as a Parcelable or as a Bundle. convertToBundle writes
 * the four fields under fixed keys. convertToVisionResult reads a reply Bundle back into this same
 * instance and wraps it with the reply's result code. It first tries a whole ImageFeatureVector
 * stored under 'image_text_match_output' and otherwise falls back to the individual keys. The
 * Parcel constructor and writeToParcel must use the same order: version, vector, alpha, beta.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 输入图片的特征向量实体类
 * 如果有新增的属性，需要添加处理方法
 * convertToVisionResult、convertToBundle
 * describeContents、writeToParcel、CREATOR
 */
public class ImageFeatureVector implements IDataProcessor<ImageFeatureVector>, Parcelable {
    /**
     * These keys are shared by convertToBundle and the per-key fallback of convertToVisionResult,
     * so renaming one side breaks the other.
     */
    private static final String BUNDLE_KEY_VECTOR = "key_vector";
    private static final String BUNDLE_KEY_ALPHA = "key_alpha";
    private static final String BUNDLE_KEY_BETA = "key_beta";
    private static final String BUNDLE_KEY_VERSION = "key_model_version";

    // 模型版本号
    private String mModelVersion;

    // 基座版本模型的特征向量
    private float[] mFeatureVector;

    // 缩放系数
    private float mAlpha = 0.0f;

    // 偏移系数
    private float mBeta = 0.0f;

    public ImageFeatureVector() {
    }

    /**
     * 构造函数
     *
     * @param version       模型版本
     * @param featureVector 基座模型的特征向量
     * @param alpha         缩放系数
     * @param beta          偏移系数
     */
    public ImageFeatureVector(String version, float[] featureVector, float alpha, float beta) {
        mModelVersion = version;
        mFeatureVector = featureVector;
        mAlpha = alpha;
        mBeta = beta;
    }

    /**
     * Reads in the same order that writeToParcel writes: version, vector, alpha, beta.
     */
    protected ImageFeatureVector(Parcel in) {
        this.mModelVersion = in.readString();
        this.mFeatureVector = in.createFloatArray();
        this.mAlpha = in.readFloat();
        this.mBeta = in.readFloat();
    }

    public static final Creator<ImageFeatureVector> CREATOR = new Creator<ImageFeatureVector>() {
        @Override
        public ImageFeatureVector createFromParcel(Parcel in) {
            return new ImageFeatureVector(in);
        }

        @Override
        public ImageFeatureVector[] newArray(int size) {
            return new ImageFeatureVector[size];
        }
    };

    public String getModelVersion() {
        return this.mModelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.mModelVersion = modelVersion;
    }

    public float[] getFeatureVector() {
        return this.mFeatureVector;
    }

    public void setFeatureVector(float[] featureVector) {
        this.mFeatureVector = featureVector;
    }

    public float getAlpha() {
        return this.mAlpha;
    }

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
    }

    public float getBeta() {
        return this.mBeta;
    }

    public void setBeta(float beta) {
        this.mBeta = beta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mModelVersion);
        dest.writeFloatArray(mFeatureVector);
        dest.writeFloat(mAlpha);
        dest.writeFloat(mBeta);
    }

    @Override
    public Bundle convertToBundle() {
        Bundle transBundle = new Bundle();
        transBundle.putFloat(BUNDLE_KEY_ALPHA, mAlpha);
        transBundle.putFloat(BUNDLE_KEY_BETA, mBeta);
        transBundle.putFloatArray(BUNDLE_KEY_VECTOR, mFeatureVector);
        transBundle.putString(BUNDLE_KEY_VERSION, mModelVersion);
        return transBundle;
    }

    @Override
    public VisionResult<ImageFeatureVector> convertToVisionResult(Bundle bundle) {
        // 101: bundle 为空时的结果码
        int resultCode = 101;
        // With a null bundle nothing is read, and the current field values come back with code
        // 101. Otherwise the code is taken from 'resultCode', which reads as 0 when that key is
        // absent.
        if (bundle != null) {
            // The class loader must be set before getParcelable so that an ImageFeatureVector can
            // be recreated from the Bundle.
            bundle.setClassLoader(ImageFeatureVector.class.getClassLoader());
            resultCode = bundle.getInt("resultCode");
            Parcelable oriObject = bundle.getParcelable("image_text_match_output");
            ImageFeatureVector imageFeatureVector;
            // If this key holds any other object or nothing, the individual keys are read instead;
            // missing floats read as 0.0, and a missing vector or version reads as null.
            if (oriObject instanceof ImageFeatureVector) {
                imageFeatureVector = (ImageFeatureVector) oriObject;
                mModelVersion = imageFeatureVector.getModelVersion();
                mFeatureVector = imageFeatureVector.getFeatureVector();
                mAlpha = imageFeatureVector.getAlpha();
                mBeta = imageFeatureVector.getBeta();
            } else {
                mFeatureVector = bundle.getFloatArray(BUNDLE_KEY_VECTOR);
                mAlpha = bundle.getFloat(BUNDLE_KEY_ALPHA);
                mBeta = bundle.getFloat(BUNDLE_KEY_BETA);
                mModelVersion = bundle.getString(BUNDLE_KEY_VERSION);
            }
        }
        // The result wraps this instance itself, so the caller's object is changed in place.
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public String toString() {
        return "ImageFeatureVector{" +
                "mModelVersion='" + mModelVersion + "'" + printFeatureVector() +
                ", mAlpha=" + mAlpha +
                ", mBeta=" + mBeta +
                '}';
    }

    // 打印特征向量
    private String printFeatureVector() {
        // Prints only the vector length and its first element, for example ', mFeatureVector size
        // =512, mFeatureVector[0] = 0.12'; a null vector appends the bare text 'null'.
        if (mFeatureVector == null) {
            return "null";
        } else if (mFeatureVector.length == 0) {
            return ", mFeatureVector size =" + mFeatureVector.length;
        } else {
            return ", mFeatureVector size =" + mFeatureVector.length +
                    ", mFeatureVector[0] = " + mFeatureVector[0];
        }
    }
}
