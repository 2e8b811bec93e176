/*
 * Carries one output image of a segmentation: its encoded bytes, width, height, output type and a
 * top-left point. It can be sent across processes as a Parcelable, written by writeToParcel and
 * rebuilt by the protected Parcel constructor through CREATOR. Both sides must use the same field
 * order.
 */
package com.hihonor.mcs.intelligence.visionkit.data.segment;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图像分割图片信息.
 */
public class ImageSegmentPicInfo implements Parcelable {
    private byte[] mByteImg;
    private Point mLeftPoint;
    private int mWidth;
    private int mHeight;
    private int mOutType;

    public ImageSegmentPicInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes (type, bytes, width, height, point); changing
     * one order without the other misreads every field after the change.
     */
    protected ImageSegmentPicInfo(Parcel in) {
        mOutType = in.readInt();
        // readBlob pairs with writeBlob below, which can carry large byte arrays that a plain
        // byte-array write might not fit.
        mByteImg = in.readBlob();
        mWidth = in.readInt();
        mHeight = in.readInt();
        // Point's class loader is passed so the nested Parcelable can be rebuilt; a null point
        // written by writeParcelable reads back as null.
        mLeftPoint = in.readParcelable(Point.class.getClassLoader());
    }

    public static final Creator<ImageSegmentPicInfo> CREATOR = new Creator<ImageSegmentPicInfo>() {
        @Override
        public ImageSegmentPicInfo createFromParcel(Parcel in) {
            return new ImageSegmentPicInfo(in);
        }

        @Override
        public ImageSegmentPicInfo[] newArray(int size) {
            return new ImageSegmentPicInfo[size];
        }
    };

    public int getOutType() {
        return mOutType;
    }

    public void setOutType(int outType) {
        this.mOutType = outType;
    }

    public byte[] getByteImg() {
        return mByteImg;
    }

    public void setByteImg(byte[] byteImg) {
        this.mByteImg = byteImg;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public Point getLeftPoint() {
        return mLeftPoint;
    }

    public void setLeftPoint(Point leftPoint) {
        this.mLeftPoint = leftPoint;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOutType);
        dest.writeBlob(mByteImg);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeParcelable(mLeftPoint, flags);
    }
}
