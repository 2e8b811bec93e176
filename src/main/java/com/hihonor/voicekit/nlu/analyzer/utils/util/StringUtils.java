package com.hihonor.voicekit.nlu.analyzer.utils.util;

public class StringUtils {

    /**
     * Is empty boolean.
     *
     * @param str the str
     * @return the boolean
     */
    public static final boolean isEmpty(String str) {
        // Unlike TextUtils.isEmpty elsewhere, whitespace-only strings count as non-empty.
        return (str == null || str.length() == 0);
    }
}
