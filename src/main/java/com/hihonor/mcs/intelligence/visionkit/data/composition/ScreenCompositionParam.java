/*
 * Carries the inputs for composing an image for a phone screen: interest-area and clock
 * coordinates, a subject mask, crop scale and rule, screen data, clock style and overlay ratio, a
 * force flag and a minimum subject ratio. Callers build it either with the no-argument constructor
 * plus setters or with the all-field constructor, then send it as a Parcelable. The Parcel
 * constructor reads the twelve fields in exactly the order writeToParcel writes them. Adding a
 * field therefore means adding it at the same position in both.
 */
package com.hihonor.mcs.intelligence.visionkit.data.composition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 屏幕构图输入信息
 */
public class ScreenCompositionParam implements Parcelable {
    /**
     * 用户指定的关注区域坐标
     */
    private int[] faceRect;

    /**
     * 主体图像掩码
     */
    private byte[] imageMask;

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

    /**
     * 手机屏幕信息
     */
    private String screenInfo;

    /**
     * 手机屏幕长边和短边中较短边
     */
    private int screenSizeMin;

    /**
     * 时钟区域坐标
     */
    private int[] clockRect;

    /**
     * 时钟样式
     */
    private int clockStyle;

    /**
     * 时钟覆盖部分比例
     */
    private float clockOverLayRatio;

    /**
     * 是否强制构图
     */
    private boolean bForceComp;

    /**
     * 给定的最小主体占比
     */
    private float givenMinBodyRatio;

    /**
     * Unlike the other constructors, this one puts empty arrays and empty strings in place of
     * nulls, so parcelling and toString see non-null values. bForceComp stays false, and
     * givenMinBodyRatio starts at 0.6 rather than zero.
     */
    public ScreenCompositionParam() {
        this.faceRect = new int[0];
        this.imageMask = new byte[0];
        this.scale = "";
        this.numInterest = 0;
        this.cropRule = 0;
        this.screenInfo = "";
        this.screenSizeMin = 0;
        this.clockRect = new int[0];
        this.clockStyle = 0;
        this.clockOverLayRatio = 0.0f;
        this.givenMinBodyRatio = 0.6f;
    }

    /**
     * Assigns each argument as given with no checks, and bodyRatioGiven becomes givenMinBodyRatio.
     * The arrays are stored by reference, so later changes the caller makes to them show here.
     */
    public ScreenCompositionParam(int[] faceRect, byte[] imageMask, String scale, int numInterest, int cropRule,
            String screenInfo, int screenSizeMin, int[] clockRect, int clockStyle,
            float clockOverLayRatio, boolean bForceComp, float bodyRatioGiven) {
        this.faceRect = faceRect;
        this.imageMask = imageMask;
        this.scale = scale;
        this.numInterest = numInterest;
        this.cropRule = cropRule;
        this.screenInfo = screenInfo;
        this.screenSizeMin = screenSizeMin;
        this.clockRect = clockRect;
        this.clockStyle = clockStyle;
        this.clockOverLayRatio = clockOverLayRatio;
        this.bForceComp = bForceComp;
        this.givenMinBodyRatio = bodyRatioGiven;
    }

    /**
     * The Parcel must have been written by this class's writeToParcel; any field read out of order
     * misaligns every field after it. A written null array comes back as null, not as an empty
     * array.
     */
    protected ScreenCompositionParam(Parcel in) {
        faceRect = in.createIntArray();
        imageMask = in.createByteArray();
        scale = in.readString();
        numInterest = in.readInt();
        cropRule = in.readInt();
        screenInfo = in.readString();
        screenSizeMin = in.readInt();
        clockRect = in.createIntArray();
        clockStyle = in.readInt();
        clockOverLayRatio = in.readFloat();
        // Any nonzero byte reads as true, matching the 1 or 0 written for bForceComp.
        bForceComp = in.readByte() != 0;
        givenMinBodyRatio = in.readFloat();
    }

    public static final Creator<ScreenCompositionParam> CREATOR = new Creator<ScreenCompositionParam>() {
        @Override
        public ScreenCompositionParam createFromParcel(Parcel in) {
            return new ScreenCompositionParam(in);
        }

        @Override
        public ScreenCompositionParam[] newArray(int size) {
            return new ScreenCompositionParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored; every field is written unconditionally in the order the Parcel
        // constructor expects.
        dest.writeIntArray(faceRect);
        dest.writeByteArray(imageMask);
        dest.writeString(scale);
        dest.writeInt(numInterest);
        dest.writeInt(cropRule);
        dest.writeString(screenInfo);
        dest.writeInt(screenSizeMin);
        dest.writeIntArray(clockRect);
        dest.writeInt(clockStyle);
        dest.writeFloat(clockOverLayRatio);
        // The flag travels as one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads it back.
        dest.writeByte(bForceComp ? (byte) 1 : (byte) 0);
        dest.writeFloat(givenMinBodyRatio);
    }

    public int[] getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(int[] faceRect) {
        this.faceRect = faceRect;
    }

    public byte[] getImageMask() {
        return imageMask;
    }

    public void setImageMask(byte[] imageMask) {
        this.imageMask = imageMask;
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

    public String getScreenInfo() {
        return screenInfo;
    }

    public void setScreenInfo(String screenInfo) {
        this.screenInfo = screenInfo;
    }

    public int getScreenSizeMin() {
        return screenSizeMin;
    }

    public void setScreenSizeMin(int screenSizeMin) {
        this.screenSizeMin = screenSizeMin;
    }

    public int[] getClockRect() {
        return clockRect;
    }

    public void setClockRect(int[] clockRect) {
        this.clockRect = clockRect;
    }

    public int getClockStyle() {
        return clockStyle;
    }

    public void setClockStyle(int clockStyle) {
        this.clockStyle = clockStyle;
    }

    public float getClockOverLayRatio() {
        return clockOverLayRatio;
    }

    public void setClockOverLayRatio(float clockOverLayRatio) {
        this.clockOverLayRatio = clockOverLayRatio;
    }

    public boolean isForceComp() {
        return bForceComp;
    }

    /**
     * The getter and setter use the forceComp name, while the field and the constructor argument
     * use bForceComp.
     */
    public void setForceComp(boolean forceComp) {
        bForceComp = forceComp;
    }

    public float getGivenMinBodyRatio() {
        return givenMinBodyRatio;
    }

    public void setGivenMinBodyRatio(float givenMinBodyRatio) {
        this.givenMinBodyRatio = givenMinBodyRatio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // imageMask is left out of the string; the two int arrays print their contents, or "null",
        // through Arrays.toString.
        return "ScreenCompositionParam{" +
                "faceRect=" + Arrays.toString(faceRect) +
                ", scale=" + scale +
                ", numInterest=" + numInterest +
                ", cropRule=" + cropRule +
                ", screenInfo=" + screenInfo +
                ", screenSizeMin=" + screenSizeMin +
                ", clockRect=" + Arrays.toString(clockRect) +
                ", clockStyle=" + clockStyle +
                ", clockOverLayRatio=" + clockOverLayRatio +
                ", bForceComp=" + bForceComp +
                ", givenMinBodyRatio=" + givenMinBodyRatio +
                ';';
    }
}
