package com.hihonor.smartsearch.utils;

/**
 * Character class checks on query text.
 */
public final class SearchUtil {
    private SearchUtil() {
    }

    private static boolean isChinese(int codePoint) {
        // Code points rather than chars, so Han characters outside the BMP count too. Full-width
        // punctuation has the COMMON script and does not count.
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    private static boolean isAlphabet(int codePoint) {
        // ASCII only; accented letters such as é do not count.
        return (codePoint >= 'a' && codePoint <= 'z') || (codePoint >= 'A' && codePoint <= 'Z');
    }

    /**
     * True when the text is non-empty and made of ASCII letters only.
     *
     * @param text text
     * @return boolean
     */
    public static boolean isContainsAlphabetOnly(String text) {
        return text != null && !text.isEmpty() && text.codePoints().allMatch(SearchUtil::isAlphabet);
    }

    /**
     * True when the text has at least one Chinese character.
     *
     * @param text text
     * @return boolean
     */
    public static boolean isContainsChinese(String text) {
        // False for null, and for an empty text, since anyMatch on an empty stream is false.
        return text != null && text.codePoints().anyMatch(SearchUtil::isChinese);
    }

    /**
     * True when the text is non-empty and made of Chinese characters only.
     *
     * @param text text
     * @return boolean
     */
    public static boolean isContainsChineseOnly(String text) {
        return text != null && !text.isEmpty() && text.codePoints().allMatch(SearchUtil::isChinese);
    }

    /**
     * True when the text is non-empty and made of the digits 0-9 only.
     *
     * @param text text
     * @return boolean
     */
    public static boolean isContainsNumberOnly(String text) {
        // Checks chars rather than code points, which is enough for ASCII digits. Full-width
        // digits do not count.
        return text != null && !text.isEmpty() && text.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    /**
     * Escapes the wildcard syntax characters \ * ? with a backslash, so they match literally.
     *
     * @param text text
     * @return escaped text
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        // E.g. a*b? becomes a\*b\? and a backslash is doubled.
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '*' || c == '?') {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
