/*
 * Carries three float vectors, named base, ft and ori, plus a model version. Like
 * ImageFeatureVector, it is Parcelable and also converts to and from a Bundle. The parcel layout
 * here puts the three arrays first and the version last.
 */
package com.hihonor.mcs.intelligence.vision.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TextFeatureVector implements Parcelable {
    private static final String BUNDLE_KEY_BASE_FEATURE = "base_feature_vector";

    private static final String BUNDLE_KEY_FT_FEATURE = "ft_feature_vector";

    private static final String BUNDLE_KEY_ORI_FEATURE = "origin_feature_vector";

    /**
     * All three arrays are held by reference. Getters and setters neither copy nor check length,
     * so the vectors may differ in size or be null.
     */
    private float[] mBaseFeatureVector;

    private float[] mFtFeatureVector;

    private float[] mOriFeatureVector;

    private String mModelVersion;

    /**
     * This key string is the same one ImageFeatureVector uses for its version, so both types store
     * the version under one name.
     */
    private static final String BUNDLE_KEY_VERSION = "key_model_version";

    /**
     * Reads in writeToParcel's order: base, ft, ori, then version. createFloatArray gives null
     * where a null array was written.
     */
    protected TextFeatureVector(Parcel in) {
        mBaseFeatureVector = in.createFloatArray();
        mFtFeatureVector = in.createFloatArray();
        mOriFeatureVector = in.createFloatArray();
        mModelVersion = in.readString();
    }

    /**
     * Parcelable creator that the framework uses to rebuild instances and typed arrays from a
     * Parcel.
     */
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

    public TextFeatureVector() {}

    /**
     * Arrays are kept as passed, not copied.
     */
    public TextFeatureVector(String modelVersion, float[] baseFeatureVector, float[] ftFeatureVector, float[] oriFeatureVector) {
        this.mModelVersion = modelVersion;
        this.mBaseFeatureVector = baseFeatureVector;
        this.mFtFeatureVector = ftFeatureVector;
        this.mOriFeatureVector = oriFeatureVector;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; any change must be mirrored in the Parcel constructor.
        dest.writeFloatArray(mBaseFeatureVector);
        dest.writeFloatArray(mFtFeatureVector);
        dest.writeFloatArray(mOriFeatureVector);
        dest.writeString(mModelVersion);
    }

    public float[] getBaseFeatureVector() {
        return mBaseFeatureVector;
    }

    public float[] getFtFeatureVector() {
        return mFtFeatureVector;
    }

    public float[] getOriFeatureVector() {
        return mOriFeatureVector;
    }

    public void setBaseFeatureVector(float[] baseFeatureVector) {
        mBaseFeatureVector = baseFeatureVector;
    }

    public void setFtFeatureVector(float[] ftFeatureVector) {
        mFtFeatureVector = ftFeatureVector;
    }

    public void setOriFeatureVector(float[] oriFeatureVector) {
        mOriFeatureVector = oriFeatureVector;
    }

    public String getModelVersion() {
        return mModelVersion;
    }

    public void setModelVersion(String modelVersion) {
        mModelVersion = modelVersion;
    }

    /**
     * The model version is written here, and fromBundle reads it back.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_VERSION, getModelVersion());
        // Bundle keeps the array references, so changing an array before the Bundle is parceled
        // changes what is sent.
        bundle.putFloatArray(BUNDLE_KEY_BASE_FEATURE, getBaseFeatureVector());
        bundle.putFloatArray(BUNDLE_KEY_FT_FEATURE, getFtFeatureVector());
        bundle.putFloatArray(BUNDLE_KEY_ORI_FEATURE, getOriFeatureVector());
        return bundle;
    }

    /**
     * Returns an empty instance for a null bundle; absent keys leave the arrays and the
     * version null.
     */
    public static TextFeatureVector fromBundle(Bundle bundle) {
        TextFeatureVector result = new TextFeatureVector();
        if (bundle != null) {
            // getFloatArray yields null for a missing key, so a partial bundle restores only the
            // fields it holds.
            result.setBaseFeatureVector(bundle.getFloatArray(BUNDLE_KEY_BASE_FEATURE));
            result.setFtFeatureVector(bundle.getFloatArray(BUNDLE_KEY_FT_FEATURE));
            result.setOriFeatureVector(bundle.getFloatArray(BUNDLE_KEY_ORI_FEATURE));
            result.setModelVersion(bundle.getString(BUNDLE_KEY_VERSION));
        }
        return result;
    }

}
