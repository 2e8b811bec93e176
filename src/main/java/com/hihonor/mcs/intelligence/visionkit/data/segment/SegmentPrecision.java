package com.hihonor.mcs.intelligence.visionkit.data.segment;

/**
 * Precision of a segmentation; without HIGH_PRECISION the engine uses its normal precision.
 */
public enum SegmentPrecision {
    /**
     * This is a separate type from SolutionSegmentPrecision, and the two do not convert into each
     * other.
     */
    HIGH_PRECISION
}
