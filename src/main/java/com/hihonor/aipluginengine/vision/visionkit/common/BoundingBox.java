package com.hihonor.aipluginengine.vision.visionkit.common;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

/**
 * 脸部边框方框，定义脸部位置
 */
public class BoundingBox implements Cloneable {
    private static final String TAG = "BoundingBox";

    /**
     * 距离图像左侧的边距，图像中脸部矩形左上角的X坐标，以像素为单位。
     */
    @SerializedName("left")
    private int mLeft;

    /**
     * 与图像顶部的距离，图像中脸部矩形左上角的Y坐标，以像素为单位。
     */
    @SerializedName("top")
    private int mTop;

    /**
     * 检测到的脸部矩形的宽度，以像素为单位。
     */
    @SerializedName("width")
    private int mWidth;

    /**
     * 检测到的脸部矩形的高度，以像素为单位。
     */
    @SerializedName("height")
    private int mHeight;


    /**
     * 默认构造函数
     */
    public BoundingBox() { }


    /**
     * 构造函数
     *
     * @param left 矩形左上角的X坐标
     * @param top 矩形左上角的Y坐标
     * @param width 矩形的宽度
     * @param height 矩形的高度
     */
    public BoundingBox(
            int left,
            int top,
            int width,
            int height
    ) {
        // The constructor stores the values as given, with no check, so a negative width or height
        // is kept unchanged.
        this.mLeft = left;
        this.mTop = top;
        this.mWidth = width;
        this.mHeight = height;
    }


    /**
     * 序列化成Bundle
     *
     * @return Bundle类型，序列化结果
     */
    public Bundle toBundle() {
        Bundle config = new Bundle();

        // These key strings must match the ones read in fromBundle; if one side is renamed and the
        // other is not, that field reads back as 0.
        config.putInt("face_bundle_key_Face_Rect_left", mLeft);
        config.putInt("face_bundle_key_Face_Rect_top", mTop);
        config.putInt("face_bundle_key_Face_Rect_width", mWidth);
        config.putInt("face_bundle_key_Face_Rect_height", mHeight);

        return config;
    }


    /**
     * 反序列化客户端传过来的Bundle
     *
     * @param bundle 需要反序列化的Bundle
     * @return BoundingBox类型，返回反序列化的结果，为null表示反序列化失败
     */
    public static BoundingBox fromBundle(Bundle bundle) {
        // Bundle 是null，直接返回null，不抛出异常
        if (null == bundle) {
            return null;
        }

        BoundingBox box = new BoundingBox();
        // Bundle.getInt returns 0 for a missing key, so a bundle without these keys yields a box
        // at 0,0 with size 0 instead of null.
        box.setLeft(bundle.getInt("face_bundle_key_Face_Rect_left"));
        box.setTop(bundle.getInt("face_bundle_key_Face_Rect_top"));
        box.setWidth(bundle.getInt("face_bundle_key_Face_Rect_width"));
        box.setHeight(bundle.getInt("face_bundle_key_Face_Rect_height"));

        return box;
    }


    /**
     * getLeft
     *
     * @return int
     */
    public int getLeft() {
        return mLeft;
    }


    /**
     * setLeft
     *
     * @param left setLeft
     */
    public void setLeft(int left) {
        mLeft = left;
    }


    /**
     * getTop
     *
     * @return int
     */
    public int getTop() {
        return mTop;
    }


    /**
     * setTop
     *
     * @param top setTop
     */
    public void setTop(int top) {
        mTop = top;
    }


    /**
     * getWidth
     *
     * @return int
     */
    public int getWidth() {
        return mWidth;
    }


    /**
     * setWidth
     *
     * @param width setWidth
     */
    public void setWidth(int width) {
        mWidth = width;
    }


    /**
     * getHeight
     *
     * @return int
     */
    public int getHeight() {
        return mHeight;
    }


    /**
     * setHeight
     *
     * @param height setHeight
     */
    public void setHeight(int height) {
        mHeight = height;
    }


    /**
     * doScale
     * 按比例缩放边框的位置和大小
     *
     * @param rate 换算比例
     */
    public void doScale(float rate) {
        // Each value is multiplied and then truncated toward zero by the int cast, so
        // doScale(0.5f) on 5,7,11,13 gives 2,3,5,6. Right and bottom edges can therefore shift by
        // up to one pixel, and a float product beyond the int range clamps to Integer.MAX_VALUE or
        // MIN_VALUE.
        mLeft = (int) (mLeft * rate);
        mTop = (int) (mTop * rate);
        mWidth = (int) (mWidth * rate);
        mHeight = (int) (mHeight * rate);
    }
}
