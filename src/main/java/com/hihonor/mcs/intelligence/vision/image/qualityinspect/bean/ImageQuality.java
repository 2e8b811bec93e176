package com.hihonor.mcs.intelligence.vision.image.qualityinspect.bean;

import android.os.Bundle;

/**
 * image quality data
 */
public class ImageQuality {
    private float mClarity;

    private float[] mShake;

    /**
     * set image quality
     *
     * @param imageQuality image clarity and shake data
     */
    public void setImageQuality(ImageQuality imageQuality) {
        // Clarity is always copied. Shake is copied only when the source has one, so a null source
        // shake leaves this object's old array in place.
        mClarity = imageQuality.mClarity;
        if (imageQuality.mShake != null) {
            int len = imageQuality.mShake.length;
            // Takes a private copy so that later writes to the source array do not change this
            // object.
            mShake = new float[len];
            System.arraycopy(imageQuality.mShake, 0, mShake, 0, len);
        }
    }

    /**
     * get image quality from bundle
     *
     * @param bundle brief image quality information
     * @return the image quality
     */
    public static ImageQuality fromBundle(Bundle bundle) {
        ImageQuality imageQuality = new ImageQuality();
        // A missing key reads as 0f, so a bundle without clarity cannot be told apart from a
        // clarity of zero.
        imageQuality.setClarity(bundle.getFloat("image_quality_get_clarity", 0f));
        imageQuality.setShake(bundle.getFloatArray("image_quality_get_shake"));
        return imageQuality;
    }

    /**
     * Bundle to brief image quality information
     *
     * @return the image quality result
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // A negative clarity is left out of the bundle, and fromBundle then reads it back as 0f.
        if (mClarity >= 0) {
            bundle.putFloat("image_quality_get_clarity", mClarity);
        }
        // A null or empty shake array is left out, so it round-trips as null.
        if (mShake != null && mShake.length > 0) {
            bundle.putFloatArray("image_quality_get_shake", mShake);
        }
        return bundle;
    }

    /**
     * get image clarity
     *
     * @return clarity result
     */
    public float getClarity() {
        return this.mClarity;
    }

    /**
     * set image clarity
     *
     * @param clarity clarity value
     */
    public void setClarity(float clarity) {
        this.mClarity = clarity;
    }

    /**
     * get image shake
     *
     * @return shake information
     */
    public float[] getShake() {
        return this.mShake;
    }

    /**
     * set image shake
     *
     * @param shake shake information
     */
    public void setShake(float[] shake) {
        this.mShake = shake;
    }
}
