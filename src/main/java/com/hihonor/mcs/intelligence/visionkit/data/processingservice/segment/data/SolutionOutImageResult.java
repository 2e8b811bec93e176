/*
 * Holds one segmentation output image (its type code, raw bytes, width, height and a corner point)
 * and moves it across processes through an Android Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order (type, bytes, width, height, point), because Parcel
 * reads are positional. CREATOR is the entry the framework uses to rebuild instances.
 * SolutionSegmentResult builds these objects with the no-argument constructor and setters.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * segment输出结果
 *
 */
public class SolutionOutImageResult implements Parcelable {
    public static final Creator<SolutionOutImageResult> CREATOR = new Creator<SolutionOutImageResult>() {
        @Override
        public SolutionOutImageResult createFromParcel(Parcel in) {
            return new SolutionOutImageResult(in);
        }

        @Override
        public SolutionOutImageResult[] newArray(int size) {
            return new SolutionOutImageResult[size];
        }
    };
    /**
     * 出图类型 <br></>
     * 1 mask <br></>
     * 2 crop <br></>
     */
    private int mOutType;

    /**
     * The getter and setter pass the same array reference through without copying, so a caller's
     * edits to it change this object's image.
     */
    private byte[] mByteImg;

    private int mWidth;

    private int mHeight;

    private Point mLeftPoint;

    public SolutionOutImageResult() {
    }

    protected SolutionOutImageResult(Parcel in) {
        mOutType = in.readInt();
        // Reads back the length-prefixed array that writeByteArray wrote; a null array written
        // there comes back as null.
        mByteImg = in.createByteArray();
        mWidth = in.readInt();
        mHeight = in.readInt();
        // Point's class loader is passed so that readParcelable can find Point's CREATOR. The
        // point may be null, for example on mask outputs that never set it.
        mLeftPoint = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOutType);
        dest.writeByteArray(mByteImg);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeParcelable(mLeftPoint, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getOutType() {
        return mOutType;
    }

    public void setOutType(int outType) {
        mOutType = outType;
    }

    public byte[] getByteImg() {
        return mByteImg;
    }

    public void setByteImg(byte[] byteImg) {
        mByteImg = byteImg;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public Point getLeftPoint() {
        return mLeftPoint;
    }

    public void setLeftPoint(Point point) {
        mLeftPoint = point;
    }

}
