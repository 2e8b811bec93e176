package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

/**
 * Kind of an image found while extracting information.
 */
public enum Type {
    /**
     * Reordering changes ordinal(), and any value stored by position.
     */
    GENERAL_IMAGE,

    QR_CODE,

    BAR_CODE
}
