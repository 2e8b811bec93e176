/*
 * Carries the inputs for composing an image: an int array of interest-area coordinates, a crop
 * scale string, a count of people of interest and a crop rule number. It is moved as a Parcelable,
 * so the Parcel constructor and writeToParcel must keep the same field order: array, string, then
 * the two ints.
 */
package com.hihonor.mcs.intelligence.visionkit.data.composition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 图片构图输入信息
 */
public class ImageCompositionParam implements Parcelable {

    /**
     * 用户指定的关注区域坐标
     */
    private int[] faceRect;

    /**
     * 裁剪比例设置
     */
    private String scale;

    /**
     * 用户关注的人数
     */
    private int numInterest;

    /**
     * 进行裁剪的构图规则
     */
    private int cropRule;

    public ImageCompositionParam(int[] faceRect, String scale, int numInterest, int cropRule) {
        this.faceRect = faceRect;
        this.scale = scale;
        this.numInterest = numInterest;
        this.cropRule = cropRule;
    }

    /**
     * Leaves every field at its Java default: null array and string, zero ints.
     */
    public ImageCompositionParam() {
    }

    /**
     * Reading in any order other than writeToParcel's would shift every later field; a null
     * faceRect or scale survives the round trip as null.
     */
    protected ImageCompositionParam(Parcel in) {
        faceRect = in.createIntArray();
        scale = in.readString();
        numInterest = in.readInt();
        cropRule = in.readInt();
    }

    public static final Creator<ImageCompositionParam> CREATOR = new Creator<ImageCompositionParam>() {
        @Override
        public ImageCompositionParam createFromParcel(Parcel in) {
            return new ImageCompositionParam(in);
        }

        @Override
        public ImageCompositionParam[] newArray(int size) {
            return new ImageCompositionParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored; all four fields are written unconditionally, and the constructor above
        // reads them back in this order.
        dest.writeIntArray(faceRect);
        dest.writeString(scale);
        dest.writeInt(numInterest);
        dest.writeInt(cropRule);
    }

    public int[] getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(int[] faceRect) {
        this.faceRect = faceRect;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public int getNumInterest() {
        return numInterest;
    }

    public void setNumInterest(int numInterest) {
        this.numInterest = numInterest;
    }

    public int getCropRule() {
        return cropRule;
    }

    public void setCropRule(int cropRule) {
        this.cropRule = cropRule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or "null" when the array is null.
        return "ImageCompositionParam{" +
                "faceRect=" + Arrays.toString(faceRect) +
                ", scale='" + scale + '\'' +
                ", numInterest=" + numInterest +
                ", cropRule=" + cropRule +
                '}';
    }
}
