package com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data;

/**
 * What a segmentation cuts out: persons, or anything.
 */
public enum SolutionSegmentType {
    /**
     * Reordering changes ordinal(), and any value stored by position.
     */
    SEGMENT_PERSON,

    SEGMENT_ANYTHING
}
