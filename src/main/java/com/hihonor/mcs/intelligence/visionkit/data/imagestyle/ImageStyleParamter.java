package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

/**
 * The style to apply to an image.
 */
public class ImageStyleParamter {
    private String styleid;

    /**
     * The id is stored unchecked, so null or unknown ids pass through.
     */
    public ImageStyleParamter(String styleid) {
        this.styleid = styleid;
    }

    public String getStyleid() {
        return styleid;
    }
}
