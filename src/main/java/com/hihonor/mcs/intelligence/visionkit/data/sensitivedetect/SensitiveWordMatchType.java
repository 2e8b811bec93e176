package com.hihonor.mcs.intelligence.visionkit.data.sensitivedetect;

/**
 * How sensitive words are matched: as exact words or anywhere in the text.
 */
public enum SensitiveWordMatchType {
    /**
     * The codes equal the ordinals today, but send getWordMatchType() so that reordering cannot
     * change the engine value.
     */
    EXACT_MATCH(0),

    FUZZY_MATCH(1);

    private final int wordMatchType;

    SensitiveWordMatchType(int wordMatchType) {
        this.wordMatchType = wordMatchType;
    }

    /**
     * @return the value the engine takes for this match type
     */
    public int getWordMatchType() {
        return wordMatchType;
    }
}
