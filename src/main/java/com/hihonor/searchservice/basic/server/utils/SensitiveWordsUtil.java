package com.hihonor.searchservice.basic.server.utils;

import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.Arrays;
import java.util.Base64;

/**
 * Replaces Base64-encoded words in text with their decoded forms.
 */
public class SensitiveWordsUtil {
    /**
     * The Base64 constants here are decoded once at class load. new String(byte[]) uses the
     * platform default charset.
     */
    public static final String SENSITIVE_WORDS = "5Y2O5Li6";

    public static final char[] SENSITIVE_WORDS_ARR = SENSITIVE_WORDS.toCharArray();

    public static String DECODE_WORDS = new String(Base64.getDecoder().decode(SENSITIVE_WORDS));

    public static final char[] DECODE_WORDS_ARR = DECODE_WORDS.toCharArray();

    private static final String SENSITIVE_WORDS_PINYIN = "aHVhd2Vp";

    public static String DECODE_PINYIN = new String(Base64.getDecoder().decode(SENSITIVE_WORDS_PINYIN));

    private static final String SENSITIVE_WORDS_PINYIN_TWO = "aG1z";
    public static String DECODE_PINYIN_TOW = new String(Base64.getDecoder().decode(SENSITIVE_WORDS_PINYIN_TWO));

    /**
     * Replaces every occurrence of the encoded word with its decoded form.
     *
     * @param s the text, may be empty
     * @return the replaced text, or null if the input is empty
     */
    public static String replaceContainsWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // replaceAll treats its first argument as a regex. Empty input returns null, not an empty
        // string.
        return s.contains(SENSITIVE_WORDS) ? s.replaceAll(SENSITIVE_WORDS, DECODE_WORDS) : s;
    }

    /**
     * Replaces every occurrence of the encoded pinyin with its decoded form.
     *
     * @param s the text, may be empty
     * @return the replaced text, or null if the input is empty
     */
    public static String replaceContainsPinyin(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return s.contains(SENSITIVE_WORDS_PINYIN) ? s.replaceAll(SENSITIVE_WORDS_PINYIN, DECODE_PINYIN) : s;
    }

    /**
     * Replaces every occurrence of both encoded pinyin words with their decoded forms.
     *
     * @param s the text, may be empty
     * @return the replaced text, or null if the input is empty
     */
    public static String replaceContainsPinyinTwo(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        if (s.contains(SENSITIVE_WORDS_PINYIN)) {
            // The first word is replaced before the second is checked, so the second check sees
            // the already replaced text.
            s = s.replaceAll(SENSITIVE_WORDS_PINYIN, DECODE_PINYIN);
        }
        return s.contains(SENSITIVE_WORDS_PINYIN_TWO)
                ? s.replaceAll(SENSITIVE_WORDS_PINYIN_TWO, DECODE_PINYIN_TOW) : s;
    }

    /**
     * Replaces the encoded word with its decoded form if the text starts with it.
     *
     * @param s the text, may be empty
     * @return the replaced text, or null if the input is empty
     */
    public static String replaceStartWithWrods(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // startsWith only decides whether to replace. replace then substitutes every occurrence,
        // not just the leading one.
        return s.startsWith(SENSITIVE_WORDS) ? s.replace(SENSITIVE_WORDS, DECODE_WORDS) : s;
    }

    /**
     * Replaces the encoded pinyin with its decoded form if the text starts with it.
     *
     * @param s the text, may be empty
     * @return the replaced text, or null if the input is empty
     */
    public static String replaceStartWithPinyin(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return s.startsWith(SENSITIVE_WORDS_PINYIN) ? s.replace(SENSITIVE_WORDS_PINYIN, DECODE_PINYIN) : s;
    }

    /**
     * Checks whether b occurs in a at the given start index.
     *
     * @param a the array to search in
     * @param b the expected prefix
     * @param aStartIndex the index in a where b should begin
     * @return true if a holds b at aStartIndex
     */
    public static boolean startswitch(char[] a, char[] b, int aStartIndex) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }

        // This bounds check keeps the mismatch range inside a. Without it, a short array would
        // raise an index exception.
        if (aStartIndex + b.length > a.length) {
            return false;
        }
        int len = b.length;
        int mismatch = Arrays.mismatch(a, aStartIndex, aStartIndex + len, b, 0, len);
        // mismatch returns -1 when both ranges are equal, so the method returns true only for
        // equal ranges.
        return !(mismatch != -1 && mismatch != len);
    }

    /**
     * Checks whether a starts with b.
     *
     * @param a the array to search in
     * @param b the expected prefix
     * @return true if a starts with b
     */
    public static boolean startswitch(char[] a, char[] b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int len = b.length;
        // All of a is compared with b. A result equal to b.length means b is a proper prefix of a,
        // and a shorter a yields false.
        int mismatch = Arrays.mismatch(a, 0, a.length, b, 0, len);
        return !(mismatch != -1 && mismatch != len);
    }
}
