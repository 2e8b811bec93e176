package com.hihonor.searchservice.common.util;

import java.util.regex.Pattern;

/**
 * 文本操作 工具类
 */
public class TextUtils {
    /**
     * 空字符串数组
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];


    /**
     * 判定CharSequence是否为空
     *
     * @param cs 输入的CharSequence，可以为null
     * @return true: 输入的CharSequence为null、空字符串或空白字符串
     */
    public static boolean isEmpty(final CharSequence cs) {
        // Whitespace-only input also counts as empty, so callers treat "  " like null.
        return cs == null || cs.length() == 0 || isBlank(cs.toString());
    }

    /**
     * 判定CharSequence是否为null或空白字符串 <br>
     * &nbsp;&nbsp;TextUtils{@link #isBlank(String)} null => true <br>
     * &nbsp;&nbsp;TextUtils{@link #isBlank(String)} "" => true <br>
     * &nbsp;&nbsp;TextUtils{@link #isBlank(String)} &nbsp; => true <br>
     * &nbsp;&nbsp;TextUtils{@link #isBlank(String)} a &nbsp;&nbsp; => false <br>
     *
     * @param src 输入的CharSequence，可以为null
     * @return true: 输入的CharSequence为null、空字符串或空白字符串
     */
    public static boolean isBlank(String src) {
        if (null == src) {
            return true;
        }
        // Without flags, \s matches ASCII whitespace only.
        return src.matches("^\\s*$");
    }

    /**
     * 判定给定字符串是否为数值型
     *
     * @param str 需要判定的字符串
     * @return true表示给定字符串是数值型字符串
     */
    public static boolean isInteger(String str) {
        if (isEmpty(str)) {
            return false;
        }
        // Blank input was rejected above. Only the characters are checked, not whether the value
        // fits in an int or long.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 字符串分割方法
     *
     * @param src 被分割的字符串
     * @param sep 分隔符
     * @return 分割好的字符串
     * @apiNote 注意: 分隔符是正则表达式
     */
    public static String[] split(String src, String sep) {
        // Returns an empty array where String.split would give [""].
        if (src.isEmpty()) {
            return EMPTY_STRING_ARRAY;
        }
        // Limit -1 keeps trailing empty fields: "a,b," split on "," gives ["a","b",""].
        return src.split(sep, -1);
    }
}
