package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

import android.graphics.Rect;

/**
 * Both fields stay null until set, so readers must handle a missing area or type.
 */
public class ImageInfoForExtract {
    private Rect imageRect;
    private Type type;

    /**
     * Save the desensitized area
     *
     * @param imageRect Desensitized area
     */
    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    /**
     * Set the desensitization type
     *
     * @param type Desensitization type
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Get Desensitization area
     *
     * @return Desensitization area
     */
    public Rect getImageRect() {
        return imageRect;
    }

    /**
     * Get Desensitization type
     *
     * @return Desensitization type
     */
    public Type getType() {
        return type;
    }
}
