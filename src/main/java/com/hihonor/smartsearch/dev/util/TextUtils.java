/*
 * Null-tolerant string helpers: an emptiness test, a content comparison for any CharSequence, and
 * masking of all but the first and last characters.
 */
package com.hihonor.smartsearch.dev.util;

public class TextUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Identical references, including two nulls, are equal, while a single null is not. After a
     * length check, Strings use String.equals and other pairs are compared char by char, so a
     * StringBuilder "ab" equals the String "ab".
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int length = a.length();
        if (length != b.length()) {
            return false;
        }
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        } else {
            for (int i = 0; i < length; i++) {
                if (a.charAt(i) != b.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static String maskString(String str) {
        StringBuilder result = new StringBuilder();
        if (isEmpty(str)) {
            return result.toString();
        } else if (str.length() == 1) {
            return "*";
        } else {
            result.append(str.charAt(0));
            for (int i = 1; i < str.length() - 1; i++) {
                result.append("*");
            }
            // For length 2 the last char is masked too, so "ab" gives "a*", while "abcd" gives
            // "a**d".
            result.append(str.length() != 2 ? str.charAt(str.length() - 1) : "*");
            return result.toString();
        }
    }
}
