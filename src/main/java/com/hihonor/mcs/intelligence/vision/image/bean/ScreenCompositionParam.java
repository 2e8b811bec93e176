/*
 * Holds the inputs for a screen composition call: face boxes, a foreground/background mask, an
 * aspect ratio string, crop rule and interest count, screen data, clock area and style, a force
 * flag, and a minimum subject ratio. Three constructors fill different subsets of these fields,
 * and setters can change any field afterwards. Each array and string is kept by reference. Which
 * constructor is used decides which fields are null, zero or given a default.
 */
package com.hihonor.mcs.intelligence.vision.image.bean;

/**
 * 锁屏构图输入参数
 */
public class ScreenCompositionParam {
    /**
     * 人脸矩形框
     */
    private int[] faceRect;
    /**
     * 前后景mask
     */
    private byte[] imageMask;
    /**
     * 图片的比例
     */
    private String scale;
    /**
     * 兴趣点的数目
     */
    private int numInterest;
    /**
     * 裁剪规则
     */
    private int cropRule;
    /**
     * 屏幕信息
     */
    private String screenInfo;
    /**
     * 补位边的尺寸
     */
    private int screenSizeMin;
    /**
     * 时钟的区域
     */
    private int[] clockRect;
    /**
     * 时钟的样式(可选)
     */
    private int clockStyle;
    /**
     * 时钟覆盖比例(可选)
     */
    private float clockOverLayRatio;
    /**
     * 强制进行构图
     */
    private boolean bForceComp;

    /**
     * 给定最小主体框图占比
     */
    private float givenMinBodyRatio;


    /**
     * 对象的构造函数
     */
    public ScreenCompositionParam() {
        // This constructor makes each array an empty array and each string "", so no getter
        // returns null. bForceComp is not assigned and keeps the Java default false.
        // givenMinBodyRatio is the only non-zero default, at 0.6.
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
     * 构造函数
     *
     * @param faceRect 人脸矩形框
     * @param imageMask 前后景mask
     * @param scale 图片的比例
     * @param numInterest 兴趣点的数目
     * @param cropRule 裁剪规则
     * @param screenInfo 屏幕信息
     * @param screenSizeMin 补位边的尺寸
     * @param clockRect 时钟的区域
     * @param clockStyle 时钟的样式(可选)
     * @param clockOverLayRatio 时钟覆盖比例
     * @param bForceComp 强制进行构图
     */
    public ScreenCompositionParam(int[] faceRect,byte[] imageMask,String scale,
                                  int numInterest,int cropRule,String screenInfo,
                                  int screenSizeMin,int[] clockRect,int clockStyle,
                                  float clockOverLayRatio,boolean bForceComp) {
        // The arrays are the caller's own instances, so a later change to faceRect, imageMask or
        // clockRect by the caller is seen through the getters. givenMinBodyRatio is not assigned
        // here, so it stays 0.0f, not the 0.6 default of the no-argument constructor.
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
    }

    /**
     * 构造函数
     *
     * @param faceRect 人脸矩形框
     * @param imageMask 前后景mask
     * @param scale 图片的比例
     * @param numInterest 兴趣点的数目
     * @param cropRule 裁剪规则
     * @param screenInfo 屏幕信息
     * @param screenSizeMin 补位边的尺寸
     * @param clockRect 时钟的区域
     * @param clockStyle 时钟的样式(可选)
     * @param clockOverLayRatio 时钟覆盖比例
     * @param bForceComp 强制进行构图
     * @param givenMinBodyRatio 最小主体框图占比
     */
    public ScreenCompositionParam(int[] faceRect,byte[] imageMask,String scale,
                                  int numInterest,int cropRule,String screenInfo,
                                  int screenSizeMin,int[] clockRect,int clockStyle,
                                  float clockOverLayRatio,boolean bForceComp,float givenMinBodyRatio) {
        // Same assignments as the eleven-argument constructor, plus givenMinBodyRatio, which is
        // taken as given with no range check.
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
        this.givenMinBodyRatio = givenMinBodyRatio;
    }


    /**
     * 构造函数
     *
     * @param screenInfo 屏幕信息
     * @param screenSizeMin 补位边的尺寸
     * @param clockRect 时钟的区域
     * @param clockStyle 时钟的样式(可选)
     * @param clockOverLayRatio 时钟覆盖比例
     * @param bForceComp 强制进行构图
     */
    public ScreenCompositionParam(String screenInfo, int screenSizeMin, int[] clockRect,
                                  int clockStyle, float clockOverLayRatio, boolean bForceComp) {
        // Only screen and clock data are set here. getFaceRect, getImageMask and getScale return
        // null until their setters run. numInterest and cropRule stay 0, and givenMinBodyRatio
        // stays 0.0f.
        this.screenInfo = screenInfo;
        this.screenSizeMin = screenSizeMin;
        this.clockRect = clockRect;
        this.clockStyle = clockStyle;
        this.clockOverLayRatio = clockOverLayRatio;
        this.bForceComp = bForceComp;
    }

    public int[] getFaceRect() {
        return faceRect;
    }

    /**
     * The array is stored by reference; passing null makes getFaceRect return null.
     */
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

    /**
     * The getter and setter names drop the b prefix, but both read and write bForceComp.
     */
    public boolean isForceComp() {
        return bForceComp;
    }

    public void setForceComp(boolean forceComp) {
        bForceComp = forceComp;
    }

    public float getGivenMinBodyRatio() {
        return givenMinBodyRatio;
    }

    /**
     * No clamping is done, so any float, including values above 1 or below 0, is kept as is.
     */
    public void setGivenMinBodyRatio(float givenMinBodyRatio) {
        this.givenMinBodyRatio = givenMinBodyRatio;
    }
}
