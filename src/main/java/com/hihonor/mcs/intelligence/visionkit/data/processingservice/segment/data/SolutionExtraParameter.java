/*
 * Carries segmentation input settings from a Builder into a result object: a point list, a
 * result-type code, a precision, a segment type and a post-processing type. Callers fill a Builder
 * with chained setters and then call build(), which copies each Builder field into the new object
 * once. Later Builder changes do not reach an object that is already built, but both still hold
 * the same point list instance. After construction, only the post-processing type can be changed.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data;

import android.graphics.Point;

import java.util.List;

/**
 * 分割输入参数
 *
 */
public class SolutionExtraParameter {
    /**
     * Held by reference as given to the Builder, so any change a caller makes to the list
     * afterwards shows up here.
     */
    private List<Point> mPointList;
    /**
     * 计算结果类型，1 mask 2 crop
     */
    private int mSegmentResultType;

    /**
     * 计算精度
     */
    private SolutionSegmentPrecision mSolutionSegmentPrecision;

    /**
     * 分割类型
     */
    private SolutionSegmentType mSegmentType;

    /**
     * 后处理方案类型
     */
    private int mPostProcType;

    /**
     * Because this constructor is protected, outside code gets instances through Builder.build().
     * Builder fields that were never set arrive as null for the list and the enums, and as 0 for
     * the two int codes.
     */
    protected SolutionExtraParameter(Builder builder) {
        mPointList = builder.mPointList;
        mSegmentResultType = builder.mSegmentResultType;
        mSolutionSegmentPrecision = builder.mSolutionSegmentPrecision;
        mSegmentType = builder.mSegmentType;
        mPostProcType = builder.mPostProcType;
    }

    public List<Point> getPointList() {
        return mPointList;
    }

    public int getSegmentResultType() {
        return mSegmentResultType;
    }

    public SolutionSegmentPrecision getSegmentPrecision() {
        return mSolutionSegmentPrecision;
    }

    public SolutionSegmentType getSegmentType() {
        return mSegmentType;
    }

    public int getPostProcType() {
        return mPostProcType;
    }

    /**
     * The only setter on the built object, so the post-processing type can be changed without
     * building a new parameter object.
     */
    public void setPostProcType(int postProcType) {
        mPostProcType = postProcType;
    }

    /**
     * builder
     *
     */
    public static class Builder {
        private List<Point> mPointList;
        private int mSegmentResultType;
        private SolutionSegmentPrecision mSolutionSegmentPrecision;
        private SolutionSegmentType mSegmentType;
        private int mPostProcType;

        /**
         * Each call makes a new object from the Builder's current values, so one Builder can
         * produce several objects, all sharing one point list.
         */
        public SolutionExtraParameter build() {
            return new SolutionExtraParameter(this);
        }

        public Builder setPointList(List<Point> pointList) {
            mPointList = pointList;
            return this;
        }

        /**
         * Documented values are 1 for mask and 2 for crop, but no check is made and any int is
         * stored.
         */
        public Builder setSegmentResultType(int segmentResultType) {
            mSegmentResultType = segmentResultType;
            return this;
        }

        public Builder setSegmentPrecision(SolutionSegmentPrecision solutionSegmentPrecision) {
            mSolutionSegmentPrecision = solutionSegmentPrecision;
            return this;
        }

        public Builder setSegmentType(SolutionSegmentType solutionSegmentType) {
            mSegmentType = solutionSegmentType;
            return this;
        }

        public Builder setPostProcType(int postProcType) {
            mPostProcType = postProcType;
            return this;
        }
    }
}
