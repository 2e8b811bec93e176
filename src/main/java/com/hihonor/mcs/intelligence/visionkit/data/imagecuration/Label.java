package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * A label of a photo with its confidence.
 */
public class Label {
    private int labelId;
    /**
     * Both fields keep 0 unless reflection fills them, since there are no setters.
     */
    private float conf;

    public int getLabelId() {
        return labelId;
    }

    public float getConf() {
        return conf;
    }
}
