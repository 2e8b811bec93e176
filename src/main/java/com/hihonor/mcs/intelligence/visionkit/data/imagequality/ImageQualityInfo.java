/*
 * Holds one image quality score and rank and moves them between Parcel, Bundle and VisionResult
 * forms. Both fields start at -1 and are changed only by the constructors, the setters or
 * convertToVisionResult. writeToParcel and the Parcel constructor must keep the same field order,
 * float score then int rank, or values will be read into the wrong field. convertToVisionResult
 * fills this same instance from a returned Bundle and wraps it with the result code.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagequality;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * Image quality information data structure
 *
 */
public class ImageQualityInfo implements IDataProcessor<ImageQualityInfo>, Parcelable {
    private static final String TAG = "ImageQualityInfo";

    /** Bundle key value of image quality score */
    private static final String BUNDLE_KEY_IMAGE_QUALITY_SCORE = "image_quality_key_score";

    /** Bundle key value of image quality rank */
    private static final String BUNDLE_KEY_IMAGE_QUALITY_RANK = "image_quality_key_rank";

    /** Clarity function */
    public static final int FUNC_GET_CLARITY = 0;

    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the write order in
     * writeToParcel.
     */
    public static final Parcelable.Creator<ImageQualityInfo> CREATOR = new Parcelable.Creator<ImageQualityInfo>() {
        @Override
        public ImageQualityInfo createFromParcel(Parcel in) {
            return new ImageQualityInfo(in);
        }

        @Override
        public ImageQualityInfo[] newArray(int size) {
            return new ImageQualityInfo[size];
        }
    };

    private float mScore = -1f;

    private int mRank = -1;

    public ImageQualityInfo() {
    }

    /**
     * Takes score first and rank second.
     */
    public ImageQualityInfo(float score, int rank) {
        this.mRank = rank;
        this.mScore = score;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: score, then rank.
     */
    protected ImageQualityInfo(Parcel in) {
        mScore = in.readFloat();
        mRank = in.readInt();
    }

    /**
     * get image quality score
     * @return ImageQualityInfo score
     */
    public float getScore() {
        return mScore;
    }

    /**
     * set image quality score
     * @param score image quality score
     */
    public void setScore(float score) {
        this.mScore = score;
    }

    /**
     * get image quality rank
     * @return image quality rank
     */
    public int getRank() {
        return mRank;
    }

    /**
     * set image quality rank
     * @param rank rank
     */
    public void setRank(int rank) {
        this.mRank = rank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeFloat(mScore);
        dest.writeInt(mRank);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloat(BUNDLE_KEY_IMAGE_QUALITY_SCORE, mScore);
        bundle.putInt(BUNDLE_KEY_IMAGE_QUALITY_RANK, mRank);
        return bundle;
    }

    @Override
    public String toString() {
        return "ImageQualityInfo{" + "score: " + mScore + ", rank: " + mRank + '}';
    }

    @Override
    public VisionResult<ImageQualityInfo> convertToVisionResult(Bundle bunData) {
        // 101 is kept when the bundle is null or has no resultCode entry.
        int resultCode = 101;
        if (bunData != null) {
            // Lets getParcelable find the ImageQualityInfo class when it unparcels the result.
            bunData.setClassLoader(ImageQualityInfo.class.getClassLoader());
            resultCode = bunData.getInt("resultCode", 101);
            // Any nonzero code returns this object unchanged, with no fields read.
            if (resultCode != 0) {
                return new VisionResult<>(resultCode, this);
            }
            Parcelable parcelable = bunData.getParcelable("image_quality_bundle_result");
            // Prefers a parcelled ImageQualityInfo. Otherwise it reads the flat keys that
            // convertToBundle writes, where a missing key gives 0.0f and 0.
            if (parcelable instanceof ImageQualityInfo) {
                ImageQualityInfo imageQualityInfo = (ImageQualityInfo) parcelable;
                mScore = imageQualityInfo.getScore();
                mRank = imageQualityInfo.getRank();
            } else {
                mScore = bunData.getFloat(BUNDLE_KEY_IMAGE_QUALITY_SCORE);
                mRank = bunData.getInt(BUNDLE_KEY_IMAGE_QUALITY_RANK);
            }
        }
        // A null bundle gives code 101 with the current field values.
        return new VisionResult<>(resultCode, this);
    }
}
