package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

/**
 * A size in pixels.
 */
public class PictureSize {

    public int width;

    public int height;

    /**
     * A size is valid when both sides are positive.
     *
     * @param size the size, may be null
     * @return true when valid
     */
    public static boolean isValid(PictureSize size) {
        // Null-safe; a zero or negative side makes the size invalid, as in 0 x 1080.
        return size != null && size.width > 0 && size.height > 0;
    }
}
