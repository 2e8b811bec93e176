/*
 * Holds the options for a segmentation request: feature points, result type, precision, labeler id
 * and edge post-processing type. Callers fill a Builder through chained setters and call build(),
 * which passes the builder to the protected constructor to copy all five values. Anything left
 * unset keeps the Java default: 0 for the ints and null for the list and precision. After
 * construction only the labeler id and post-processing type can be changed, through their setters.
 */
package com.hihonor.mcs.intelligence.visionkit.data.segment;

import android.graphics.Point;

import java.util.List;

/**
 * 分割参数.
 */
public class ExtraParameter {
    /**
     * 特征点.
     */
    private List<Point> mPointList;
    /**
     * 分割结果类型.
     */
    private int mSegmentResultType;

    /**
     * 分割精度.
     */
    private SegmentPrecision mSegmentPrecision;
    // 识别id
    private int mImageLabelerId;
    /**
     * 边缘处理类型.
     */
    private int mPostProcType;

    /**
     * 由建造类构造.
     */
    protected ExtraParameter(Builder builder) {
        // The point list is assigned by reference, so the built object, the builder and the caller
        // share one list, and later changes to it show up here.
        mPointList = builder.mPointList;
        mSegmentResultType = builder.mSegmentResultType;
        mSegmentPrecision = builder.mSegmentPrecision;
        mImageLabelerId = builder.mImageLabelerId;
        mPostProcType = builder.mPostProcType;
    }

    public List<Point> getPointList() {
        return mPointList;
    }

    public int getSegmentResultType() {
        return mSegmentResultType;
    }

    public SegmentPrecision getSegmentPrecision() {
        return mSegmentPrecision;
    }

    /**
     * 获取识别id.
     *
     * @return 识别id
     */
    public int getImageLabelerId() {
        return mImageLabelerId;
    }

    /**
     * 设置识别id.
     *
     * @param labelId 识别id
     */
    public void setImageLabelerId(int labelId) {
        // This and setPostProcType are the only setters, so these two values can change after
        // build() while the other three stay as built.
        this.mImageLabelerId = labelId;
    }

    /**
     * 获取边缘处理类型.
     *
     * @return 类型
     */
    public int getPostProcType() {
        return mPostProcType;
    }

    /**
     * 设置边缘处理类型.
     *
     * @param postProcType 边缘处理类型
     */
    public void setPostProcType(int postProcType) {
        this.mPostProcType = postProcType;
    }

    /**
     * 分割参数建造类.
     */
    public static class Builder {
        /**
         * These fields mirror the outer class one for one; any field never set reaches the
         * constructor as 0 or null.
         */
        private List<Point> mPointList;
        private int mSegmentResultType;
        private SegmentPrecision mSegmentPrecision;
        private int mImageLabelerId;
        private int mPostProcType;

        /**
         * 构造.
         *
         * @return ExtraParameter
         */
        public ExtraParameter build() {
            // Each call makes a new object from the builder's current values, so a builder can be
            // reused and later builds reflect any setters called in between.
            return new ExtraParameter(this);
        }

        /**
         * Stores the caller's list itself, not a copy; null is accepted and passed through.
         */
        public Builder setPointList(List<Point> pointList) {
            this.mPointList = pointList;
            return this;
        }

        public Builder setSegmentResultType(int segmentResultType) {
            this.mSegmentResultType = segmentResultType;
            return this;
        }

        public Builder setSegmentPrecision(SegmentPrecision segmentPrecision) {
            this.mSegmentPrecision = segmentPrecision;
            return this;
        }

        /**
         * 设置识别id.
         *
         * @param labelerId 识别id
         * @return Builder
         */
        public Builder setImageLabelerId(int labelerId) {
            this.mImageLabelerId = labelerId;
            return this;
        }

        /**
         * 边缘处理类型.
         *
         * @param postProcType 边缘处理类型
         * @return Builder
         */
        public Builder setPostProcType(int postProcType) {
            this.mPostProcType = postProcType;
            return this;
        }
    }
}
