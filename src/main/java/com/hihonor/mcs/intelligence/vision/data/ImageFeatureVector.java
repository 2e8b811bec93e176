/*
 * Carries an image feature vector with its model version and two float parameters, alpha and beta.
 * It crosses process boundaries in two ways. One is Parcelable, where the Parcel constructor must
 * read in the order writeToParcel writes: version, array, alpha, beta. The other is a Bundle keyed
 * by the private constants, via toBundle and fromBundle.
 */
package com.hihonor.mcs.intelligence.vision.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageFeatureVector implements Parcelable {
    private static final String BUNDLE_KEY_ALPHA = "key_alpha";

    private static final String BUNDLE_KEY_BETA = "key_beta";

    /**
     * The array is stored and returned by reference in the constructor, getter, setter and
     * toBundle, so callers share it.
     */
    private float[] mFeatureVector;

    private float mAlpha;

    private float mBeta;

    private String mModelVersion;

    private static final String BUNDLE_KEY_VECTOR = "key_vector";

    private static final String BUNDLE_KEY_VERSION = "key_model_version";

    public ImageFeatureVector() {

    }

    public ImageFeatureVector(String modelVersion, float[] featureVector, float alpha, float beta) {
        this.mModelVersion = modelVersion;
        this.mFeatureVector = featureVector;
        this.mAlpha = alpha;
        this.mBeta = beta;
    }

    /**
     * Read order must match writeToParcel exactly; reordering either side assigns values to the
     * wrong fields.
     */
    protected ImageFeatureVector(Parcel in) {
        mModelVersion = in.readString();
        // createFloatArray returns null when a null array was written, so a null vector survives
        // the round trip.
        mFeatureVector = in.createFloatArray();
        mAlpha = in.readFloat();
        mBeta = in.readFloat();
    }

    /**
     * Parcelable creator that the framework uses to rebuild instances and typed arrays from a
     * Parcel.
     */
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
        return mModelVersion;
    }

    public void setModelVersion(String modelVersion) {
        mModelVersion = modelVersion;
    }

    public float[] getFeatureVector() {
        return mFeatureVector;
    }

    public void setFeatureVector(float[] featureVector) {
        mFeatureVector = featureVector;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getBeta() {
        return mBeta;
    }

    public void setBeta(float beta) {
        mBeta = beta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mModelVersion);
        dest.writeFloatArray(mFeatureVector);
        dest.writeFloat(mAlpha);
        dest.writeFloat(mBeta);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloat(BUNDLE_KEY_ALPHA, getAlpha());
        bundle.putFloat(BUNDLE_KEY_BETA, getBeta());
        bundle.putFloatArray(BUNDLE_KEY_VECTOR, getFeatureVector());
        bundle.putString(BUNDLE_KEY_VERSION, getModelVersion());
        return bundle;
    }

    public static ImageFeatureVector fromBundle(Bundle bundle) {
        // A null bundle gives an instance with a null array and version and zero alpha and beta.
        // Missing keys give the same per-field values, because getFloat defaults to 0 and
        // getString and getFloatArray to null.
        ImageFeatureVector result = new ImageFeatureVector();
        if (bundle != null) {
            float[] featureVector = bundle.getFloatArray(BUNDLE_KEY_VECTOR);
            float alpha = bundle.getFloat(BUNDLE_KEY_ALPHA);
            float beta = bundle.getFloat(BUNDLE_KEY_BETA);
            String version = bundle.getString(BUNDLE_KEY_VERSION);
            result.setFeatureVector(featureVector);
            result.setAlpha(alpha);
            result.setBeta(beta);
            result.setModelVersion(version);
        }
        return result;
    }

}
