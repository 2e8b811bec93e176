/*
 * Holds the margins by which an image is to be extended on each side, plus a rotation angle, and
 * checks them against fixed ranges. Values are gathered in the nested Builder, whose build()
 * copies them into a new parameter object; after that the object's own setters can still change
 * any field. checkDetectParams validates whichever instance is passed to it, not necessarily the
 * receiver.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageextend;

public class ImageExtendParameter {
    float top;

    float bottom;

    float left;

    float right;

    int rotateAngle;

    /**
     * Copies every builder value at construction, so later changes to the builder do not reach an
     * object already built.
     */
    protected ImageExtendParameter(Builder builder) {
        top = builder.top;
        bottom = builder.bottom;
        left = builder.left;
        right = builder.right;
        rotateAngle = builder.rotateAngle;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /**
     * Each side must lie in the closed range 0 to 3 and the angle in 0 to 359; for example top 3.0
     * with angle 359 passes, while top 3.5 or angle 360 fails. Only the argument's fields are
     * read, never this object's.
     */
    public boolean checkDetectParams(ImageExtendParameter extendParam) {
        boolean topParamErr =
                extendParam.getTop() < 0 || extendParam.getTop() > 3;

        boolean bottomParamErr =
                extendParam.getBottom() < 0 || extendParam.getBottom() > 3;

        boolean leftParamErr =
                extendParam.getLeft() < 0 || extendParam.getLeft() > 3;

        boolean rightParamErr =
                extendParam.getRight() < 0 || extendParam.getRight() > 3;

        boolean rotateAngleParamErr =
                extendParam.getRotateAngle() < 0 || extendParam.getRotateAngle() > 359;

        return !(topParamErr
                || bottomParamErr
                || leftParamErr
                || rightParamErr
                || rotateAngleParamErr);
    }

    /**
     * Fluent builder: each setter returns this same builder so calls can be chained, and any field
     * left unset stays 0.
     */
    public static class Builder {
        // 默认上拓展倍数
        private float top = 0f;

        // 默认下拓展倍数
        private float bottom = 0f;

        // 默认左拓展倍数
        private float left = 0f;

        // 默认右拓展倍数
        private float right = 0f;

        // 旋转角度
        private int rotateAngle = 0;

        public ImageExtendParameter build() {
            return new ImageExtendParameter(this);
        }

        public Builder setTop(float top) {
            this.top = top;
            return this;
        }

        public Builder setBottom(float bottom) {
            this.bottom = bottom;
            return this;
        }

        public Builder setLeft(float left) {
            this.left = left;
            return this;
        }

        public Builder setRight(float right) {
            this.right = right;
            return this;
        }

        public Builder setRotateAngle(int rotateAngle) {
            this.rotateAngle = rotateAngle;
            return this;
        }

    }
}
