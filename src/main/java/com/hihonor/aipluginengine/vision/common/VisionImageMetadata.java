/*
 * Immutable description of a raw input frame: height, width, a rotation code and an ImageFormat
 * value, created only through the nested Builder, whose fields are copied once in the private
 * constructor. Nothing is validated, so a builder with no setters yields 0x0, rotation 0 and
 * format -1, which VisionImage.checkMetadata rejects because of the zero size.
 */
package com.hihonor.aipluginengine.vision.common;

/**
 * 输入图片源数据
 */
public final class VisionImageMetadata {
    /**
     * 输入图像不需要旋转
     */
    public static final int ROTATION_0 = 0;

    /**
     * 输入图像需要旋转90度
     */
    public static final int ROTATION_90 = 1;

    /**
     * 输入图像需要旋转180度
     */
    public static final int ROTATION_180 = 2;

    /**
     * 输入图像需要旋转270度
     */
    public static final int ROTATION_270 = 3;

    /**
     * Format 的默认值
     */
    private static final int DEFAULT_FORMAT = -1;

    /**
     * 输入图像的高度
     */
    private int mHeight = 0;

    /**
     * 输入图像的宽度
     */
    private int mWidth = 0;

    /**
     * 图像的旋转角度
     */
    private int mRotation = 0;

    /**
     * 默认的图像格式。取值范围为{@link android.graphics.ImageFormat}
     */
    private int mFormat = DEFAULT_FORMAT;

    /**
     * The field initializers above are overwritten here, so the Builder's defaults are the ones
     * that take effect.
     */
    private VisionImageMetadata(Builder builder) {
        this.mHeight = builder.mHeight;
        this.mWidth = builder.mWidth;
        this.mRotation = builder.mRotation;
        this.mFormat = builder.mFormat;
    }

    /**
     * 获取这帧图像的格式
     *
     * @return int
     */
    public int getFormat() {
        // -1 when setFormat was never called; VisionImage decodes bytes only when this equals
        // ImageFormat.NV21.
        return mFormat;
    }

    /**
     * 获取这帧图像的高度
     *
     * @return int
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 获取这帧图像旋转的度数
     *
     * @return int
     */
    public int getRotation() {
        // Returns a code, not degrees: ROTATION_90 is 1, so a frame needing 270 degrees reads back
        // 3.
        return mRotation;
    }

    /**
     * 获取这帧图像的宽度
     *
     * @return int
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * {@link VisionImageMetadata}的创建构造器
     */
    @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
    public static class Builder {
        /**
         * 输入图像的高度
         */
        private int mHeight = 0;

        /**
         * 输入图像的宽度
         */
        private int mWidth = 0;

        /**
         * 图像的旋转角度
         */
        private int mRotation = VisionImageMetadata.ROTATION_0;

        /**
         * 默认的图像格式。取值范围为{@link android.graphics.ImageFormat}
         */
        private int mFormat = DEFAULT_FORMAT;

        /**
         * 设置输入图像的高
         *
         * @param height 输入图像的高
         * @return Builder
         */
        public Builder setHeight(int height) {
            // Stored unchecked; zero or negative values pass straight through to build.
            this.mHeight = height;
            return this;
        }

        /**
         * 设置输入图像的宽
         *
         * @param width 输入图像的宽
         * @return Builder
         */
        public Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }

        /**
         * 设置输入图像的旋转角度
         *
         * @param rotation 输入图像的旋转角度
         * @return Builder
         */
        public Builder setRotation(int rotation) {
            // Expects one of the ROTATION_ codes; a degree value such as 90 is stored as is and
            // not converted.
            this.mRotation = rotation;
            return this;
        }

        /**
         * 设置输入图片源格式
         *
         * @param format 输入图片源格式
         * @return Builder
         */
        public Builder setFormat(int format) {
            this.mFormat = format;
            return this;
        }

        /**
         * 生成VisionImageMetadata
         *
         * @return VisionImageMetadata
         */
        public VisionImageMetadata build() {
            // Each call makes a new snapshot, so the builder can be changed and reused without
            // affecting objects already built.
            return new VisionImageMetadata(this);
        }
    }
}
