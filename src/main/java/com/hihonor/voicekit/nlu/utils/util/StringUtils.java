package com.hihonor.voicekit.nlu.utils.util;

/**
 * StringUtils
 *
 */
public class StringUtils {
    /**
     * Constant value of empty string.
     */
    public static final String EMPTY_STRING = "";

    /**
     * Check if the string is empty
     *
     * @param str the specified string
     * @return true empty false not empty
     */
    public static final boolean isEmpty(String str) {
        // Whitespace-only strings are not treated as empty.
        return str == null || str.length() == 0;
    }
}
