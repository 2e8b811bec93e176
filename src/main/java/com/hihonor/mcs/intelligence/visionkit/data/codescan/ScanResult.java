/*
 * Describes one scan outcome and implements Parcelable so it can be passed through Android
 * Parcels. It holds the code format and value as strings, a result code, the elapsed time, a zoom
 * ratio, the code center and a bounding Rect. writeToParcel writes the fields in a fixed order,
 * and the protected Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Parcel data carries no field names, so the two sequences must always change together.
 */
package com.hihonor.mcs.intelligence.visionkit.data.codescan;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫码结果
 */
public class ScanResult implements Parcelable {
    /**
     * 码种
     */
    private String codeFormat;
    /**
     * 码值
     */
    private String codeValue;
    /**
     * 视觉结果码
     */
    private int lensResultCode;

    private long costTime;
    /**
     * 变焦转化比例
     */
    private float zoomRatio;
    /**
     * 码中心x坐标
     */
    private int centerX;
    /**
     * 码中心y坐标
     */
    private int centerY;
    /**
     * 坐标信息 {"left": left, "right": right, "top": top, "bottom": bottom,}
     */
    private Rect rect;

    public ScanResult() {
    }

    /**
     * Reads two strings, an int, a long, a float, two ints and the Rect, matching writeToParcel.
     * Reading the wrong width anywhere here, such as readInt for costTime, would misplace every
     * later field.
     */
    protected ScanResult(Parcel in) {
        codeFormat = in.readString();
        codeValue = in.readString();
        lensResultCode = in.readInt();
        costTime = in.readLong();
        zoomRatio = in.readFloat();
        centerX = in.readInt();
        centerY = in.readInt();
        // Passing Rect's class loader lets the nested Parcelable be instantiated. A null rect
        // written by writeParcelable comes back as null.
        rect = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Creator<ScanResult> CREATOR =
            new Creator<ScanResult>() {
                @Override
                public ScanResult createFromParcel(Parcel in) {
                    return new ScanResult(in);
                }

                @Override
                public ScanResult[] newArray(int size) {
                    return new ScanResult[size];
                }
            };

    public int getLensResultCode() {
        return lensResultCode;
    }

    public void setLensResultCode(int lensResultCode) {
        this.lensResultCode = lensResultCode;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    @Override
    public String toString() {
        // Includes rect through Rect's own toString, or null when no rect was set.
        return "ScanResult{"
                + "codeFormat='"
                + codeFormat
                + '\''
                + ", codeValue='"
                + codeValue
                + '\''
                + ", lensResultCode="
                + lensResultCode
                + ", costTime="
                + costTime
                + ", zoomRatio="
                + zoomRatio
                + ", centerX="
                + centerX
                + ", centerY="
                + centerY
                + ", rect="
                + rect
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeFormat);
        dest.writeString(codeValue);
        dest.writeInt(lensResultCode);
        dest.writeLong(costTime);
        dest.writeFloat(zoomRatio);
        dest.writeInt(centerX);
        dest.writeInt(centerY);
        // Passes flags on to the nested Rect. A null rect is written as a null marker, which
        // readParcelable turns back into null.
        dest.writeParcelable(rect, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither these fields nor the nested Rect carry a file descriptor.
        return 0;
    }
}
