/*
 * Holds CLIP labelling output for one image: its hash, the model version string and an array of
 * ClipLabelContent entries. It travels either as a Parcel, written and read in that field order,
 * or as a Bundle with one key per field. convertToVisionResult fills this instance from such a
 * Bundle and wraps it with code 0, or returns code 101 with no data when the Bundle is null.
 */
package com.hihonor.mcs.intelligence.visionkit.data.clipLabel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

public class ClipLabelResult implements IDataProcessor<ClipLabelResult>, Parcelable {
    private static final String TAG = "ClipLabelResult";
    private String hash;
    private String modelVersion;
    /**
     * May be null, for instance when the Bundle lacks its key; toString guards for that case.
     */
    private ClipLabelContent[] clipLabelContents;

    public ClipLabelResult() {
    }

    /**
     * 构造函数
     *
     * @param hash 图像哈希
     * @param modelVersion 模型版本
     * @param clipLabelContents 标签信息
     */
    public ClipLabelResult(String hash, String modelVersion,
        ClipLabelContent[] clipLabelContents) {
        this.hash = hash;
        this.modelVersion = modelVersion;
        this.clipLabelContents = clipLabelContents;
    }

    /**
     * Reads hash, modelVersion, then the label array, mirroring writeToParcel; the typed
     * readParcelableArray yields a ClipLabelContent[] directly, so no cast from Parcelable[] is
     * needed.
     */
    protected ClipLabelResult(Parcel in) {
        hash = in.readString();
        modelVersion = in.readString();
        clipLabelContents = in.readParcelableArray(ClipLabelContent.class.getClassLoader(),
            ClipLabelContent.class);
    }

    public static final Creator<ClipLabelResult> CREATOR = new Creator<ClipLabelResult>() {
        @Override
        public ClipLabelResult createFromParcel(Parcel in) {
            return new ClipLabelResult(in);
        }

        @Override
        public ClipLabelResult[] newArray(int size) {
            return new ClipLabelResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // Null fields are stored as null values under their keys rather than skipped.
        bundle.putString("bundle_key_image_hash", this.hash);
        bundle.putString("bundle_key_clip_label_model_version", this.modelVersion);
        bundle.putParcelableArray("bundle_key_clip_label_contents",
            this.clipLabelContents);
        return bundle;
    }

    @Nullable
    @Override
    public VisionResult<ClipLabelResult> convertToVisionResult(Bundle bundle) {
        // Only a null Bundle fails here; any non-null Bundle counts as success.
        if (bundle == null) {
            VisionLog.error(TAG, "input bundle is null.");
            return new VisionResult<>(101, null);
        }
        // Missing keys leave the matching field null, yet the result code is still 0, so an empty
        // Bundle yields a success with every field null.
        this.hash = bundle.getString("bundle_key_image_hash");
        this.modelVersion = bundle.getString("bundle_key_clip_label_model_version");
        this.clipLabelContents = bundle.getParcelableArray("bundle_key_clip_label_contents", ClipLabelContent.class);
        return new VisionResult<>(0, this);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeString(hash);
        parcel.writeString(modelVersion);
        parcel.writeParcelableArray(clipLabelContents, flags);
    }

    /**
     * getHash 获取哈希值
     *
     * @return hash 哈希值
     */
    public String getHash() {
        return hash;
    }

    /**
     * setHash 设置哈希值
     *
     * @param hash 哈希值
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * getModelVersion 获取模型版本
     *
     * @return modelVersion 模型版本
     */
    public String getModelVersion() {
        return modelVersion;
    }

    /**
     * setModelVersion 设置模型版本
     *
     * @param modelVersion 模型版本
     */
    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    /**
     * getClipLabelContents 获取CLIP标签信息
     *
     * @return clipLabelContents CLIP标签信息
     */
    public ClipLabelContent[] getClipLabelContents() {
        return clipLabelContents;
    }

    /**
     * setClipLabelContents 设置CLIP标签信息
     *
     * @param clipLabelContents CLIP标签信息
     */
    public void setClipLabelContents(ClipLabelContent[] clipLabelContents) {
        this.clipLabelContents = clipLabelContents;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("hash=" + hash + ", modelVersion="
            + modelVersion + ", clipLabelContents={");
        if (clipLabelContents != null) {
            // Entries are appended back to back, e.g. two entries give {[Id=1, level=9][Id=2,
            // level=7]}; every element must be non-null because toString is called on each.
            for (ClipLabelContent content : clipLabelContents) {
                builder.append(content.toString());
            }
        }
        builder.append("}");
        // Besides returning the text, each call also writes it to the info log.
        VisionLog.info(TAG, "to string : " + builder);
        return builder.toString();
    }
}
