package com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript;

/**
 * How long an image description is.
 */
public enum DescriptorMode {
    /**
     * Reordering these constants changes ordinal(), and any value stored by position.
     */
    CONCISE_MODE,

    SIMPLE_MODE,

    VERBOSE_MODE
}
