/*
 * Names the image filters by their integer codes 0 to 3 and converts between a code and its
 * constant.
 */
package com.hihonor.mcs.intelligence.visionkit.data.docscan;

/**
 * Image filter type.
 */
public enum DocScanFilter {
    COLOR_ENHANCEMENT(0),

    BLACK_AND_WHITE(1),

    GRAYSCALE(2),

    REMOVE_SCREEN_LINES(3);
    private final int filterType;

    DocScanFilter(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Any code other than 1, 2 or 3, including 0 and negatives, maps to COLOR_ENHANCEMENT.
     */
    public static DocScanFilter getFilterType(int type) {
        switch (type) {
            case 1:
                return BLACK_AND_WHITE;
            case 2:
                return GRAYSCALE;
            case 3:
                return REMOVE_SCREEN_LINES;
            default:
                return COLOR_ENHANCEMENT;
        }
    }

    public int getFilterType() {
        return filterType;
    }
}
