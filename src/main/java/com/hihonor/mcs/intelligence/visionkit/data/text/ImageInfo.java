/*
 * Parcelable wrapper around one Rect, with two wire forms: a Parcel holding the Rect as a nested
 * parcelable, and a Bundle holding it under the key imageRect. LayoutEnhance uses the Bundle form
 * for each image entry and the Parcel form through its typed list.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 图片框
 * <p>
 */
public class ImageInfo implements Parcelable {
    /**
     * 图片框的坐标位置
     */
    @SerializedName("imageRect")
    private Rect imageRect;

    /**
     * OCR图像增强返回图片框构造方法
     */
    public ImageInfo() {
        // Starts with an empty Rect at all-zero coordinates, so fromBundle on a null bundle still
        // yields a non-null region.
        this.imageRect = new Rect();
    }

    /**
     * 图像增强入参中返回图片框构造方法
     *
     * @param imageRect 图片框的坐标位置
     */
    public ImageInfo(Rect imageRect) {
        this.imageRect = imageRect;
    }

    protected ImageInfo(Parcel in) {
        // Must read the one slot that writeToParcel writes, in the same form.
        this.imageRect = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public Rect getImageRect() {
        return imageRect;
    }

    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageRect, flags);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("imageRect", imageRect);
        return bundle;
    }

    public static ImageInfo fromBundle(Bundle bundle) {
        ImageInfo imageInfo = new ImageInfo();
        if (bundle != null) {
            // If the bundle lacks the key, getParcelable returns null and replaces the default
            // empty Rect with null.
            imageInfo.setImageRect(bundle.getParcelable("imageRect"));
        }
        return imageInfo;
    }
}
