package com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data;

/**
 * Precision of a segmentation; without HIGH_PRECISION the engine uses its normal precision.
 */
public enum SolutionSegmentPrecision {
    /**
     * As the only constant its ordinal is 0; adding a constant before it changes that.
     */
    HIGH_PRECISION
}
