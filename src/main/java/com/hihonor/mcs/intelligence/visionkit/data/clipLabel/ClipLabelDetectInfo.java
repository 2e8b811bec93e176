/*
 * Carries an image hash and its ImageFeatureVector, either across a Parcel or wrapped whole in a
 * Bundle under one key. convertToBundle stores the object itself as a Parcelable. On the receiving
 * side, convertToVisionResult unpacks that entry, copies its fields into the current instance and
 * returns that instance inside a VisionResult with a result code.
 */
package com.hihonor.mcs.intelligence.visionkit.data.clipLabel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

public class ClipLabelDetectInfo implements IDataProcessor<ClipLabelDetectInfo>, Parcelable {
    private static final String TAG = "ClipLabelDetectInfo";

    private String hash;

    private ImageFeatureVector vector;

    public ClipLabelDetectInfo() {
    }

    /**
     * 构造函数
     *
     * @param hash 图像哈希
     * @param vector 图片特征向量
     */
    public ClipLabelDetectInfo(String hash, ImageFeatureVector vector) {
        this.hash = hash;
        this.vector = vector;
    }

    /**
     * Field order must match writeToParcel: the hash string comes first, then the nested vector,
     * which is read with ImageFeatureVector's class loader so it can be instantiated.
     */
    protected ClipLabelDetectInfo(Parcel in) {
        hash = in.readString();
        vector = in.readParcelable(ImageFeatureVector.class.getClassLoader());
    }

    public static final Creator<ClipLabelDetectInfo> CREATOR = new Creator<ClipLabelDetectInfo>() {
        @Override
        public ClipLabelDetectInfo createFromParcel(Parcel in) {
            return new ClipLabelDetectInfo(in);
        }

        @Override
        public ClipLabelDetectInfo[] newArray(int size) {
            return new ClipLabelDetectInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeString(hash);
        parcel.writeParcelable(vector, flags);
    }

    @NonNull
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_key_clip_detect_info", this);
        return bundle;
    }

    @Nullable
    @Override
    public VisionResult<ClipLabelDetectInfo> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
            resultCode = 101;
        } else {
            // The class loader is set before any read so the nested ImageFeatureVector inside the
            // stored entry can be unparcelled.
            bundle.setClassLoader(ImageFeatureVector.class.getClassLoader());
            // Starts from the sender's resultCode, or 0 when the key is absent; this code is kept
            // only when no ClipLabelDetectInfo entry is found.
            resultCode = bundle.getInt("resultCode");
            Parcelable parcelable = bundle.getParcelable("bundle_key_clip_detect_info");
            if (parcelable instanceof ClipLabelDetectInfo) {
                // A usable entry forces success whatever the incoming code was, e.g. a resultCode
                // of 5 with a valid entry still yields 0.
                resultCode = 0;
                ClipLabelDetectInfo item = (ClipLabelDetectInfo) parcelable;
                this.hash = item.hash;
                this.vector = item.vector;
            } else {
                VisionLog.error(TAG, "parcelable is not a instance of ClipLabelDetectInfo");
            }
        }
        // Always returns this as data, even with code 101 or a missing entry, so callers must
        // check the code rather than test the data for null.
        return new VisionResult<>(resultCode, this);
    }

    /**
     * getHash 获取图像哈希
     *
     * @return hash 图像哈希
     */
    public String getHash() {
        return hash;
    }

    /**
     * setHash 设置图像哈希
     *
     * @param hash 图像哈希
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * getVector 获取图像特征向量
     *
     * @return vector 图像特征向量
     */
    public ImageFeatureVector getVector() {
        return vector;
    }

    /**
     * setVector 设置图像特征向量
     *
     * @param vector 图像特征向量
     */
    public void setVector(ImageFeatureVector vector) {
        this.vector = vector;
    }
}
