/*
 * Carries the tuning options for a depth composition request as read-only values. Callers fill a
 * Builder, whose fields start at defaults, then call build(). build() hands the builder to the
 * constructor, which copies each value across; after that the object offers getters only. The
 * depth-of-field Rect is passed by reference, so the built object and the builder hold the same
 * Rect instance.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition;

import android.graphics.Rect;

public class DepthCompositionParameter {
    /**
     * Null unless the builder was given a rect; the getter returns this same instance, so a change
     * made through one reference is seen through the other.
     */
    private Rect mDepthOfFiledRect;
    private float mMaxOverlapRatio;
    private boolean mForceCompose;
    private float mMaxMagnifyFactor;
    private boolean mFilterMaskWithComplexity;
    private float mMinBodyKeepRatio;
    /**
     * The zero initializer is always replaced by the builder's value in the constructor.
     */
    private int mCropType = 0;
    private int mPostProcType;

    /**
     * DepthCompositionParameter construction
     *
     * @param builder Builder
     */
    public DepthCompositionParameter(Builder builder) {
        mDepthOfFiledRect = builder.mDepthOfFiledRect;
        mMaxOverlapRatio = builder.mMaxOverlapRatio;
        mForceCompose = builder.mForceCompose;
        mMaxMagnifyFactor = builder.mMaxMagnifyFactor;
        mFilterMaskWithComplexity = builder.mFilterMaskWithComplexity;
        mMinBodyKeepRatio = builder.mMinBodyKeepRatio;
        mCropType = builder.mCropType;
        mPostProcType = builder.mPostProcType;
    }

    public Rect getDepthOfFiledRect() {
        return mDepthOfFiledRect;
    }

    public float getMaxOverlapRatio() {
        return mMaxOverlapRatio;
    }

    public boolean getForceCompose() {
        return mForceCompose;
    }

    public float getMaxMagnifyFactor() {
        return mMaxMagnifyFactor;
    }

    public boolean getFilterMaskWithComplexity() {
        return mFilterMaskWithComplexity;
    }

    public float getMinBodyKeepRatio() {
        return mMinBodyKeepRatio;
    }

    public int getCropType() { return mCropType; }

    public int getPostProcType() { return mPostProcType; }

    /**
     * Fluent builder: each setter stores its argument and returns this builder, so calls can be
     * chained and ended with build(). Fields that are not set keep the defaults below, and
     * mFilterMaskWithComplexity and mDepthOfFiledRect fall back to false and null.
     */
    public static class Builder {
        private Rect mDepthOfFiledRect;
        /**
         * Defaults used when the matching setter is not called are an overlap ratio of 0.4, a
         * magnify factor of 3.0 and a minimum body keep ratio of 0.6.
         */
        private float mMaxOverlapRatio = 0.4f;
        private boolean mForceCompose = false;

        private float mMaxMagnifyFactor = 3.0f;
        private boolean mFilterMaskWithComplexity;
        private float mMinBodyKeepRatio = 0.6f;
        private int mCropType = 0;
        private int mPostProcType = 0;

        /**
         * build the object
         *
         * @return DepthCompositionParameter
         */
        public DepthCompositionParameter build() {
            // Each call creates a new parameter object from the builder's current values, so one
            // builder can produce several objects.
            return new DepthCompositionParameter(this);
        }

        /**
         * set the depth of filed rect
         *
         * @param depthOfFiledRect Rect
         * @return Builder
         */
        public Builder setDepthOfFiledRect(Rect depthOfFiledRect) {
            mDepthOfFiledRect = depthOfFiledRect;
            return this;
        }

        /**
         * set the max overlap ratio
         *
         * @param maxOverlapRatio float
         * @return Builder
         */
        public Builder setMaxOverlapRatio(float maxOverlapRatio) {
            mMaxOverlapRatio = maxOverlapRatio;
            return this;
        }

        /**
         * set the force compose
         *
         * @param forceCompose boolean
         * @return Builder
         */
        public Builder setForceCompose(boolean forceCompose) {
            mForceCompose = forceCompose;
            return this;
        }

        /**
         * set the max magnify factor
         *
         * @param maxMagnifyFactor float
         * @return Builder
         */
        public Builder setMaxMagnifyFactor(float maxMagnifyFactor) {
            mMaxMagnifyFactor = maxMagnifyFactor;
            return this;
        }

        /**
         * set the filter mask with complexity
         *
         * @param filterMaskWithComplexity boolean
         * @return Builder
         */
        public Builder setFilterMaskWithComplexity(boolean filterMaskWithComplexity) {
            mFilterMaskWithComplexity = filterMaskWithComplexity;
            return this;
        }

        /**
         * set the min body keep ratio
         *
         * @param minBodyKeepRatio float
         * @return Builder
         */
        public Builder setMinBodyKeepRatio(float minBodyKeepRatio) {
            mMinBodyKeepRatio = minBodyKeepRatio;
            return this;
        }

        public Builder setCropType(int cropType) {
            mCropType = cropType;
            return this;
        }

        public Builder setPostProcType(int postProcType) {
            mPostProcType = postProcType;
            return this;
        }
    }
}
