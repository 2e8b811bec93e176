/*
 * Holds the settings for composing images. These cover which depth-of-field variants to compose, a
 * normal and an expanded target size, two rectangles and several cropping options. The constructor
 * allocates empty sizes and rectangles and picks CropRules.CROP_RULES_NORMAL, so toString can
 * dereference them straight away. isExpand counts the expanded layout as present only when its
 * size passes PictureSize.isValid. ImageRecommenderUtil.isAnalysisComplete uses the same test to
 * decide whether unfolded-state results are required.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

import android.graphics.Rect;

import com.hihonor.mcs.intelligence.visionkit.data.composition.CropRules;

public class CompositionConfig {
    // 构图的dof状态：0为dof和非dof都构图，1为仅dof构图，2为仅非dof构图
    public int compositionDoFStatus;

    // 构图参数
    public PictureSize compositionTargetSize;
    public PictureSize compositionTargetSizeExpand;
    public float overLapRatio;
    public Rect clockRect;
    public Rect clockRectExpanded;
    public boolean mForceCompose;
    public float mMaxMagnifyFactor;
    public float mMinBodyKeepRatio;
    public boolean mFilterMaskWithComplexity;
    public int mCropType;
    public CropRules cropRules;
    public int mPostProcType;
    public float ratio;

    public CompositionConfig() {
        mCropType = 0;
        compositionTargetSize = new PictureSize();
        compositionTargetSizeExpand = new PictureSize();
        clockRect = new Rect();
        clockRectExpanded = new Rect();
        cropRules = CropRules.CROP_RULES_NORMAL;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("compositionDoFStatus=").append(compositionDoFStatus).append(", ")
                .append("compositionTargetSize=").append(compositionTargetSize.toString()).append(", ")
                .append("compositionTargetSizeExpand").append(compositionTargetSizeExpand.toString()).append(", ")
                .append("overLapRatio=").append(overLapRatio).append(", clockRect=")
                .append(clockRect.toString()).append(", clockRectExpanded=").append(clockRectExpanded.toString())
                .append(", mForceCompose=").append(mForceCompose).append(", mMaxMagnifyFactor=")
                .append(mMaxMagnifyFactor).append(", mMinBodyKeepRatio=").append(mMinBodyKeepRatio)
                .append(", mFilterMaskWithComplexity=").append(mFilterMaskWithComplexity)
                .append(", mCropType=").append(mCropType).append(", mPostProcType=").append(mPostProcType)
                .append(", cropRules=").append(cropRules)
                .append(", ratio=").append(ratio);
        return stringBuilder.toString();
    }

    /**
     * Requires a non-null info. The result depends only on the expanded target size.
     */
    public static boolean isExpand(CompositionConfig info) {
        return PictureSize.isValid(info.compositionTargetSizeExpand);
    }

    /**
     * Checks only for null. The sizes, ratios and status values are not examined.
     */
    public static boolean isValid(CompositionConfig info) {
        return info != null;
    }
}
