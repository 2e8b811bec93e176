package com.hihonor.aipluginengine.vision.visionkit.object;

/**
 * One label found in an image.
 */
public class LabelContent {
    /**
     * There is no setter, so code in this class never changes labelId from its default 0.
     */
    private int labelId;

    public int getLabelId() {
        return labelId;
    }
}
