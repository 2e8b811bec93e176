/*
 * Bundles the inputs for a composition run: the crop rule, the display size, the important face
 * rectangles, an object keep ratio and optional depth-of-field parameters. Instances are made only
 * through Builder.build, which copies the builder's current values into the protected constructor.
 * Unset values keep the builder defaults: CROP_RULES_SCREEN, a 0 x 0 display, null faces, a ratio
 * of -1 and null depth parameters.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition;

import android.graphics.Rect;

import com.hihonor.mcs.intelligence.visionkit.data.composition.CropRules;

/**
 * 构图方案输入数据
 */
public class CompositionParameter {
    /**
     * 构图规则
     */
    private CropRules mCropRules;

    /**
     * 显示区域的宽
     */
    private int mDisplayWidth;

    /**
     * 显示区域的高
     */
    private int mDisplayHeight;

    /**
     * Stores the caller's array reference, so later edits to that array show through here.
     */
    private Rect[] mTopFaceRect;

    /**
     * Stays -1 unless setObjectKeepRatio was called on the builder.
     */
    private float mObjectKeepRatio;

    /**
     * Null unless the builder was given depth-of-field parameters.
     */
    private DepthCompositionParameter mDepthOfFiledParameter;

    /**
     * Copies each builder field once, so later builder calls do not change an already built object
     * apart from shared arrays and objects.
     */
    protected CompositionParameter(Builder builder) {
        this.mCropRules = builder.mCropRules;
        this.mDisplayWidth = builder.mDisplayWidth;
        this.mDisplayHeight = builder.mDisplayHeight;
        this.mTopFaceRect = builder.mTopFaceRect;
        this.mObjectKeepRatio = builder.mObjectKeepRatio;
        this.mDepthOfFiledParameter = builder.mDepthOfFiledParameter;
    }

    public CropRules getCropRules() {
        return mCropRules;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public Rect[] getTopFaceRect() {
        return mTopFaceRect;
    }

    public float getObjectKeepRatio() {
        return mObjectKeepRatio;
    }

    public DepthCompositionParameter getDepthOfFiledParameter() {
        return mDepthOfFiledParameter;
    }

    /**
     * 内部类 builder
     */
    public static class Builder {
        /**
         * 构图规则
         */
        private CropRules mCropRules;

        /**
         * 显示区域的宽
         */
        private int mDisplayWidth = 0;

        /**
         * 显示区域的高
         */
        private int mDisplayHeight = 0;

        private Rect[] mTopFaceRect = null;

        private float mObjectKeepRatio = -1f;

        private DepthCompositionParameter mDepthOfFiledParameter;

        /**
         * 构造函数，获取对应的构图规则
         */
        public Builder() {
            // Screen cropping is the default rule; setCropRules stores whatever it is given, null
            // included.
            mCropRules = CropRules.CROP_RULES_SCREEN;
        }

        /**
         * 显示宽度设置
         *
         * @param displayWidth 显示宽度
         * @return Builder
         */
        public Builder setDisplayWidth(int displayWidth) {
            // No range check is made; zero or negative sizes are stored as given.
            mDisplayWidth = displayWidth;
            return this;
        }

        /**
         * 显示高度设置
         *
         * @param displayHeight 显示高度
         * @return Builder
         */
        public Builder setDisplayHeight(int displayHeight) {
            mDisplayHeight = displayHeight;
            return this;
        }

        /**
         * 重要面部区域
         *
         * @param faceRects 面部数据
         * @return Builder
         */
        public Builder setTopFaceRect(Rect[] faceRects) {
            this.mTopFaceRect = faceRects;
            return this;
        }

        /**
         * 裁切规则
         *
         * @param cropRules 构图规则
         * @return Builder
         */
        public Builder setCropRules(CropRules cropRules) {
            mCropRules = cropRules;
            return this;
        }

        /**
         * 主体保持比例
         *
         * @param ratio 算法设计的表征细主体的值
         * @return Builder
         */
        public Builder setObjectKeepRatio(float ratio) {
            this.mObjectKeepRatio = ratio;
            return this;
        }

        /**
         * 虚化场景的构图输入数据
         *
         * @param parameter 虚化场景参数
         * @return Builder
         */
        public Builder setDepthOfFiledParameter(DepthCompositionParameter parameter) {
            this.mDepthOfFiledParameter = parameter;
            return this;
        }

        /**
         * 构建对应的CompositionParameter参数，用于构图方案的输入
         *
         * @return CompositionParameter 算法通用参数
         */
        public CompositionParameter build() {
            // Each call makes a new object from the builder's current state, so one builder can
            // produce several parameter sets.
            return new CompositionParameter(this);
        }
    }
}
