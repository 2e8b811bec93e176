package com.hihonor.mcs.intelligence.vision;

/**
 * 图像的元数据。
 *
 */
public final class VisionImageMetadata {

    /**
     * 旋转角度为0
     */
    public static final int ROTATION_0 = 0;

    /**
     * 旋转角度为90
     */
    public static final int ROTATION_90 = 1;

    /**
     * 旋转角度为180
     */
    public static final int ROTATION_180 = 2;

    /**
     * 旋转角度为270
     */
    public static final int ROTATION_270 = 3;

    /**
     * 默认图像格式
     */
    private static final int DEFAULT_FORMAT = -1;

    /**
     * 图像高度
     */
    private int mHeight = 0;

    /**
     * 图像宽度
     */
    private int mWidth = 0;

    /**
     * 图像旋转角度
     */
    private int mRotation = ROTATION_0;

    /**
     * 图像格式
     */
    private int mFormat = DEFAULT_FORMAT;

    /**
     * Copies the builder's values, so later changes to the builder do not alter metadata already
     * built.
     */
    private VisionImageMetadata(Builder builder) {
        mHeight = builder.mHeight;
        mWidth = builder.mWidth;
        mRotation = builder.mRotation;
        mFormat = builder.mFormat;
    }

    /**
     * 获取图像格式
     *
     * <!--{@link android.graphics.ImageFormat }-->
     *
     * @return 图像格式
     */
    public int getFormat() {
        return mFormat;
    }

    /**
     * 获取图像高度
     *
     * @return 图像高度
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 获取图像旋转角度
     *
     * @return 旋转角度
     */
    public int getRotation() {
        return mRotation;
    }

    /**
     * 获取图像宽度
     *
     * @return 图像宽度
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * 图像元数据建造器，用于对元数据进行构建
     *
     */
    public static class Builder {

        /**
         * The defaults leave width and height at 0, which VisionImage treats as missing metadata,
         * so both must be set before bytes can be decoded.
         */
        private int mHeight = 0;

        private int mWidth = 0;

        private int mRotation = ROTATION_0;

        private int mFormat = DEFAULT_FORMAT;

        /**
         * 设置图像元数据高度
         *
         * @param height 图像高
         * @return 图像元数据建造器
         */
        public VisionImageMetadata.Builder setHeight(int height) {
            this.mHeight = height;
            return this;
        }

        /**
         * 设置图像元数据宽度
         *
         * @param width 图像宽
         * @return 图像元数据建造器
         */
        public VisionImageMetadata.Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }

        /**
         * 设置图像元数据旋转角度
         *
         * @param rotation 图像旋转角度 <dl><dt>{@link VisionImageMetadata#ROTATION_0}</dt>
         *                 <dd>旋转角度为0</dd>
         *                 <dt>{@link VisionImageMetadata#ROTATION_90}</dt>
         *                 <dd>旋转角度为90</dd>
         *                 <dt>{@link VisionImageMetadata#ROTATION_180}</dt>
         *                 <dd>旋转角度为180</dd>
         *                 <dt>{@link VisionImageMetadata#ROTATION_270}</dt>
         *                 <dd>旋转角度为270</dd>
         *                 </dl>
         * @return 图像元数据建造器
         */
        public VisionImageMetadata.Builder setRotation(int rotation) {
            // Not checked against the ROTATION constants; any int is stored as given.
            this.mRotation = rotation;
            return this;
        }

        /**
         * 设置图像元数据图像格式
         *
         * @param format 图像格式
         *               <!--{@link android.graphics.ImageFormat }-->
         * @return 图像元数据建造器
         */
        public VisionImageMetadata.Builder setFormat(int format) {
            // Not checked; VisionImage decodes bytes only when this is ImageFormat.NV21.
            this.mFormat = format;
            return this;
        }

        /**
         * 创建图像元数据构建器
         *
         * @return 图像元数据构建器
         */
        public VisionImageMetadata build() {
            return new VisionImageMetadata(this);
        }
    }
}
