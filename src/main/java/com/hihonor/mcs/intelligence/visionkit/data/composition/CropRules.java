package com.hihonor.mcs.intelligence.visionkit.data.composition;

/**
 * How an image is cropped: by the normal rules, or to fit the screen.
 */
public enum CropRules {
    CROP_RULES_NORMAL(0),

    CROP_RULES_SCREEN(1);

    private final int rule;

    CropRules(int rule) {
        this.rule = rule;
    }

    /**
     * @return the value the engine takes for this rule
     */
    public int getRule() {
        return rule;
    }
}
