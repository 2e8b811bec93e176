/*
 * Holds the size, rotation and pixel format that describe raw image data. Instances are built
 * through the nested Builder and exposed only through getters, so an instance does not change
 * after build. Two static checks validate format and size separately; each logs a warning and
 * returns false on null or failure.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.graphics.ImageFormat;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * VisionImage 类的元数据组成
 */

public final class VisionImageMetadata {

    private static final String TAG = "VisionImageMetadata";

    /**
     * -1 marks an unset format; neither checkMetadataFormatValid nor VisionImage's NV21 decode
     * accepts it.
     */
    private static final int DEFAULT_FORMAT = -1;
    public static final int ROTATION_0 = 0;
    /**
     * Rotation values are quarter-turn indices from 0 to 3, not degrees; setRotation does not
     * check the range.
     */
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    /**
     * 图像的高
     */
    private int mHeight = 0;

    /**
     * 图像的宽
     */
    private int mWidth = 0;

    /**
     * 图像旋转属性,设置phone角度
     */
    private int mRotation = ROTATION_0;

    /**
     * 图像格式
     */
    private int mFormat = DEFAULT_FORMAT;

    /**
     * VisionImageMetadata 类的构造方法
     *
     * @param builder Builder对象
     */
    private VisionImageMetadata(Builder builder) {
        // Copies the builder's primitive fields, so later builder calls do not affect an instance
        // already built.
        mHeight = builder.mHeight;
        mWidth = builder.mWidth;
        mRotation = builder.mRotation;
        mFormat = builder.mFormat;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * 校验元数据的图像格式是否是支持的数据格式
     *
     * @param imageMeta VisionImageMetadata
     * @return 成功返回true，失败返回false
     */
    public static boolean checkMetadataFormatValid(VisionImageMetadata imageMeta) {
        if (imageMeta == null) {
            VisionLog.warn(TAG, "metadata is null");
            return false;
        }

        // Accepts NV21 or the numeric format 1048594; any other value, including the default -1,
        // is logged and rejected.
        if (imageMeta.getFormat() == ImageFormat.NV21 ||
                imageMeta.getFormat() == 1048594) {
            return true;
        }

        VisionLog.warn(TAG, "metadata format is not support :" + imageMeta.getFormat());
        return false;
    }

    /**
     * 校验元数据的图像size是否合法
     *
     * @param imageMeta VisionImageMetadata对象
     * @return 成功返回true，失败返回false
     */
    public static boolean checkMetadataSizeValid(VisionImageMetadata imageMeta) {
        if (imageMeta == null) {
            VisionLog.warn(TAG, "metadata is null");
            return false;
        }

        // Both dimensions must be strictly positive: width 640 with height 0 returns false, and so
        // does a negative width.
        if (imageMeta.getWidth() <= 0 || imageMeta.getHeight() <= 0) {
            VisionLog.warn(TAG, "metadata size is error");
            return false;
        }

        return true;
    }

    /**
     * VisionImageMetadata 类的构造类
     */
    public static class Builder {
        /**
         * The defaults match the outer class: a build with no setters gives size 0 by 0,
         * ROTATION_0 and format -1, which fails both static checks.
         */
        private int mHeight = 0;

        private int mWidth = 0;

        private int mRotation = ROTATION_0;

        private int mFormat = DEFAULT_FORMAT;

        public Builder() {
        }

        /**
         * 设置图像高
         *
         * @param height 图像高
         * @return 构建类对象
         */
        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        /**
         * 设置图像宽
         *
         * @param width 图像宽
         * @return 构建类对象
         */
        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        /**
         * 设置图像旋转角度
         *
         * @param rotation 图像旋转角度
         * @return 构建类对象
         */
        public Builder setRotation(int rotation) {
            mRotation = rotation;
            return this;
        }

        /**
         * 设置图像格式
         *
         * @param format 图像格式
         * @return 构建类对象
         */
        public Builder setFormat(int format) {
            mFormat = format;
            return this;
        }

        /**
         * 图像类构造方法
         *
         * @return VisionImageMetadata
         */
        public VisionImageMetadata build() {
            // Each call creates a new instance, so one Builder can produce several metadata
            // objects.
            return new VisionImageMetadata(this);
        }
    }
}
