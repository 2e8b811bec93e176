/*
 * Holds three text feature vectors (base model, fine-tuned model and original) with a model
 * version, and can be passed on as a Parcelable or as a Bundle. convertToBundle stores the fields
 * under fixed keys. convertToVisionResult fills this instance from a reply Bundle and returns it
 * with the reply's result code. It first tries a whole TextFeatureVector under
 * 'image_text_match_output' and otherwise reads the individual keys. The Parcel order is base,
 * fine-tuned, original, then version, and the constructor must match writeToParcel.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 输入文本的特征向量实体类
 * 如果有新增的属性，需要添加处理方法
 * convertToVisionResult、convertToBundle
 * describeContents、writeToParcel、CREATOR
 */
public class TextFeatureVector implements IDataProcessor<TextFeatureVector>, Parcelable {
    /**
     * These keys are written by convertToBundle and read by the per-key fallback of
     * convertToVisionResult; the version key has the same text as the one in ImageFeatureVector.
     */
    private static final String BUNDLE_KEY_BASE_FEATURE = "base_feature_vector";
    private static final String BUNDLE_KEY_FT_FEATURE = "ft_feature_vector";
    private static final String BUNDLE_KEY_ORI_FEATURE = "origin_feature_vector";
    private static final String BUNDLE_KEY_VERSION = "key_model_version";

    // 基座版本模型的特征向量
    private float[] mBaseFeatureVector;

    // 微调版本模型的特征向量
    private float[] mFtFeatureVector;

    // 原始特征向量
    private float[] mOriFeatureVector;

    // 模型版本号
    private String mModelVersion;

    /**
     * Reads the three arrays before the version, in the same order writeToParcel writes them; a
     * null array that was written comes back as null.
     */
    protected TextFeatureVector(Parcel in) {
        this.mBaseFeatureVector = in.createFloatArray();
        this.mFtFeatureVector = in.createFloatArray();
        this.mOriFeatureVector = in.createFloatArray();
        this.mModelVersion = in.readString();
    }

    public TextFeatureVector() {
    }

    /**
     * 构造函数
     *
     * @param version           模型版本
     * @param baseFeatureVector 基座模型的特征向量
     * @param ftFeatureVector   ft模型的的特征向量
     * @param oriFeatureVector  原始特征向量
     */
    public TextFeatureVector(String version, float[] baseFeatureVector, float[] ftFeatureVector,
                             float[] oriFeatureVector) {
        mModelVersion = version;
        mBaseFeatureVector = baseFeatureVector;
        mFtFeatureVector = ftFeatureVector;
        mOriFeatureVector = oriFeatureVector;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Here the vectors must come before the version to match the Parcel constructor, whereas
        // in the Bundle order does not matter because values are keyed.
        dest.writeFloatArray(mBaseFeatureVector);
        dest.writeFloatArray(mFtFeatureVector);
        dest.writeFloatArray(mOriFeatureVector);
        dest.writeString(mModelVersion);
    }

    public static final Creator<TextFeatureVector> CREATOR = new Creator<TextFeatureVector>() {
        @Override
        public TextFeatureVector createFromParcel(Parcel in) {
            return new TextFeatureVector(in);
        }

        @Override
        public TextFeatureVector[] newArray(int size) {
            return new TextFeatureVector[size];
        }
    };

    public float[] getBaseFeatureVector() {
        return this.mBaseFeatureVector;
    }

    public float[] getFtFeatureVector() {
        return this.mFtFeatureVector;
    }

    public float[] getOriFeatureVector() {
        return this.mOriFeatureVector;
    }

    public void setBaseFeatureVector(float[] baseFeatureVector) {
        this.mBaseFeatureVector = baseFeatureVector;
    }

    public void setFtFeatureVector(float[] ftFeatureVector) {
        this.mFtFeatureVector = ftFeatureVector;
    }

    public void setOriFeatureVector(float[] oriFeatureVector) {
        this.mOriFeatureVector = oriFeatureVector;
    }

    public String getModelVersion() {
        return this.mModelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.mModelVersion = modelVersion;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle transBundle = new Bundle();
        transBundle.putString(BUNDLE_KEY_VERSION, getModelVersion());
        transBundle.putFloatArray(BUNDLE_KEY_BASE_FEATURE, getBaseFeatureVector());
        transBundle.putFloatArray(BUNDLE_KEY_FT_FEATURE, getFtFeatureVector());
        transBundle.putFloatArray(BUNDLE_KEY_ORI_FEATURE, getOriFeatureVector());
        return transBundle;
    }

    @Override
    public VisionResult<TextFeatureVector> convertToVisionResult(Bundle bundle) {
        // 101: bundle 为空时的结果码
        int resultCode = 101;
        // A null bundle leaves the fields unchanged and yields code 101; otherwise an absent
        // 'resultCode' reads as 0.
        if (bundle != null) {
            // The class loader must be set before getParcelable so that a parcelled
            // TextFeatureVector can be recreated.
            bundle.setClassLoader(getClass().getClassLoader());
            resultCode = bundle.getInt("resultCode");
            // 优先读取整个对象，否则按各个键读取
            Parcelable oriObject = bundle.getParcelable("image_text_match_output");
            TextFeatureVector textFeatureVector;
            // If the key holds another type, such as an ImageFeatureVector, or holds nothing, the
            // per-key values are used, and any missing array or version becomes null.
            if (oriObject instanceof TextFeatureVector) {
                textFeatureVector = (TextFeatureVector) oriObject;
                mBaseFeatureVector = textFeatureVector.getBaseFeatureVector();
                mFtFeatureVector = textFeatureVector.getFtFeatureVector();
                mOriFeatureVector = textFeatureVector.getOriFeatureVector();
                mModelVersion = textFeatureVector.getModelVersion();
            } else {
                mBaseFeatureVector = bundle.getFloatArray(BUNDLE_KEY_BASE_FEATURE);
                mFtFeatureVector = bundle.getFloatArray(BUNDLE_KEY_FT_FEATURE);
                mOriFeatureVector = bundle.getFloatArray(BUNDLE_KEY_ORI_FEATURE);
                mModelVersion = bundle.getString(BUNDLE_KEY_VERSION);
            }
        }
        // Returns this instance, now overwritten, inside the result.
        return new VisionResult<>(resultCode, this);
    }
}
