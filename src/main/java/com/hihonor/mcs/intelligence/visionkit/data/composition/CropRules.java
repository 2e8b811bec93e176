package com.hihonor.mcs.intelligence.visionkit.data.composition;

/**
 * How an image is cropped: by the normal rules, or to fit the screen.
 */
public enum CropRules {
    /**
     * The codes are not contiguous, so send getRule() and never ordinal(); CROP_RULES_SCREEN has
     * ordinal 1 but rule 3.
     */
    CROP_RULES_NORMAL(0),

    // The same codes as vision.image.bean.CropRules, where 1 and 2 are other rules.
    CROP_RULES_SCREEN(3);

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
