package com.hihonor.aipluginengine.vision.common;

/**
 * Metadata for input images.
 */
public class InputImageMetadata {
    /**
     * constant for indicate image frame do not rotate
     */
    public static final int ROTATION_0 = 0;

    /**
     * constant for indicate image frame rotate 90 degrees
     */
    public static final int ROTATION_90 = 1;

    /**
     * constant for indicate image frame rotate 180 degrees
     */
    public static final int ROTATION_180 = 2;

    /**
     * constant for indicate image frame rotate 270 degrees
     */
    public static final int ROTATION_270 = 3;

    /**
     * -1 marks "format not set". It never equals an ImageFormat constant that InputImage decodes.
     */
    private static final int DEFAULT_FORMAT = -1;

    // Image format
    private int mFormat = DEFAULT_FORMAT;

    // Image height
    private int mHeight = 0;

    // Image width
    private int mWidth = 0;

    // Image rotation degree
    private int mRotation = ROTATION_0;

    /**
     * Values are copied from the builder, so later builder changes do not affect an instance that
     * was already built.
     */
    private InputImageMetadata(Builder builder) {
        this.mHeight = builder.mHeight;
        this.mWidth = builder.mWidth;
        this.mRotation = builder.mRotation;
        this.mFormat = builder.mFormat;
    }

    /**
     * get format
     *
     * @return format
     */
    public int getFormat() {
        return mFormat;
    }

    /**
     * get height
     *
     * @return height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * get rotation
     *
     * @return rotation
     */
    public int getRotation() {
        return mRotation;
    }

    /**
     * get width
     *
     * @return width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * metadata builder
     */
    public static class Builder {
        // Image format
        private int mFormat = DEFAULT_FORMAT;

        // Image height
        private int mHeight = 0;

        // Image width
        private int mWidth = 0;

        // Image rotation degree
        private int mRotation = ROTATION_0;

        /**
         * set height
         *
         * @param height height
         * @return Builder
         */
        public Builder setHeight(int height) {
            this.mHeight = height;
            return this;
        }

        /**
         * set width
         *
         * @param width width
         * @return Builder
         */
        public Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }

        /**
         * set rotation
         *
         * @param rotation rotation
         * @return Builder
         */
        public Builder setRotation(int rotation) {
            // Not validated. The ROTATION_* constants are indices 0 to 3, not degrees; for
            // example, ROTATION_270 is 3.
            this.mRotation = rotation;
            return this;
        }

        /**
         * set format
         *
         * @param format format
         * @return Builder
         */
        public Builder setFormat(int format) {
            this.mFormat = format;
            return this;
        }

        /**
         * No check is made here. Missing width or height stays 0 and is rejected later when
         * InputImage decodes bytes.
         */
        public InputImageMetadata build() {
            return new InputImageMetadata(this);
        }
    }
}
