/*
 * Carries image-quality measures: one clarity value and a lens-shake float array. The same data
 * moves three ways: through a Parcel, into a Bundle via convertToBundle, and back from a service
 * reply via convertToVisionResult. When reading a reply, a whole ImageQuality parcelled under
 * "image_quality_result" is preferred. Otherwise the separate clarity and shake keys are read, the
 * same keys that convertToBundle writes. The FUNC_ codes name which of the two measures is
 * requested.
 */
package com.hihonor.mcs.intelligence.visionkit.data.qualityinspect;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

import java.util.Arrays;

/**
 * image quality
 *
 */
public class ImageQuality implements IDataProcessor<ImageQuality>, Parcelable {
    /**
     * These keys are shared by convertToBundle and the fallback branch of convertToVisionResult,
     * so renaming one side breaks the round trip.
     */
    private static final String BUNDLE_KEY_CLARITY = "key_clarity";
    private static final String BUNDLE_SHAKE = "key_shake";

    /**
     * 功能码： 获取清晰度
     */
    public static final int FUNC_GET_CLARITY = 0;

    /**
     * 功能码： 获取镜头抖动识别度
     */
    public static final int FUNC_GET_LENS_SHAKE = 1;

    /**
     * 清晰度
     */
    private float mClarity;

    /**
     * 镜头抖动
     */
    private float[] mShake;

    public static final Creator<ImageQuality> CREATOR = new Creator<ImageQuality>() {
        @Override
        public ImageQuality createFromParcel(Parcel in) {
            return new ImageQuality(in);
        }

        @Override
        public ImageQuality[] newArray(int size) {
            return new ImageQuality[size];
        }
    };

    /**
     * Case : 获取到不为null的对象，但是没有对应的值属性
     */
    public ImageQuality() {

    }

    /**
     * Case : 获取到完整的对象
     *
     * @param clarity 清晰度
     * @param shake   镜头抖动
     */
    public ImageQuality(float clarity, float[] shake) {
        this.mClarity = clarity;
        this.mShake = shake;
    }

    /**
     * Reads clarity and then the shake array, the same order writeToParcel uses; a null array
     * comes back as null.
     */
    protected ImageQuality(Parcel in) {
        mClarity = in.readFloat();
        mShake = in.createFloatArray();
    }

    /**
     * get ImageQuality clarity.
     *
     * @return float
     */
    public float getClarity() {
        return mClarity;
    }

    /**
     * set ImageQuality clarity.
     *
     * @param clarity float
     */
    public void setClarity(float clarity) {
        mClarity = clarity;
    }

    /**
     * get ImageQuality shake.
     *
     * @return float[]
     */
    public float[] getShake() {
        // Returns the stored array itself, not a copy.
        return mShake;
    }

    /**
     * set ImageQuality shake.
     *
     * @param shake float[]
     */
    public void setShake(float[] shake) {
        mShake = shake;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mClarity);
        dest.writeFloatArray(mShake);
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloat(BUNDLE_KEY_CLARITY, mClarity);
        // A null shake array is stored as null under the key.
        bundle.putFloatArray(BUNDLE_SHAKE, mShake);
        return bundle;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null shake array, so toString never fails on a
        // missing value.
        return "ImageQuality{"
                + "Clarity='" + mClarity + '\''
                + ", Shake=" + Arrays.toString(mShake)
                + '}';
    }

    @Override
    public VisionResult<ImageQuality> convertToVisionResult(Bundle serviceResult) {
        int resultCode = 101;
        if (serviceResult != null) {
            // The class loader must be set before getParcelable so the Bundle can unparcel an
            // ImageQuality sent by the service.
            serviceResult.setClassLoader(ImageQuality.class.getClassLoader());
            // A missing key gives 0; a null bundle leaves 101 and keeps the earlier clarity and
            // shake.
            resultCode = serviceResult.getInt("resultCode");
            Parcelable parcelable = serviceResult.getParcelable("image_quality_result");
            // instanceof is false for null too, so an absent parcel falls through to the separate
            // keys.
            if (parcelable instanceof ImageQuality) {
                ImageQuality imageQuality = (ImageQuality) parcelable;
                this.mClarity = imageQuality.getClarity();
                this.mShake = imageQuality.getShake();
            } else {
                // Absent keys give 0.0f for clarity and null for shake.
                this.mClarity = serviceResult.getFloat(BUNDLE_KEY_CLARITY);
                this.mShake = serviceResult.getFloatArray(BUNDLE_SHAKE);
            }
        }
        // Wraps this object itself, so the returned result shares its values with this instance.
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
