/*
 * Static helpers that classify and normalize single chars for the analyzer. normalize maps
 * full-width forms to half-width and then lowercases ASCII capitals. The predicates test Unicode
 * blocks, the number, punctuation and BOM tables, and numeric ranges, taking the punctuation, BOM
 * and range values from Constant.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util;

import java.lang.Character.UnicodeBlock;

/**
 * 字符工具类。
 */
public class CharUtil {

    private CharUtil() {

    }

    /**
     * 转换特殊字符，例如转半角、小写等。
     *
     * @param input 需要转化的char数据
     * @return 转化后的char
     */
    public static char normalize(char input) {
        // Half-width conversion runs first, so full-width capitals are lowercased like ASCII ones.
        input = toHalfAngle(input);
        input = toLowerCase(input);
        return input;
    }

    public static boolean isCjkUnicode(char input) {
        UnicodeBlock ub = UnicodeBlock.of(input);
        // A char counts as CJK when its Unicode block is one of the ideograph, kana or Hangul
        // blocks tested below. The ideograph test also admits the whole half-width and full-width
        // forms block, and '〇' is added by value.
        return isIdeographs(ub) || isJapanese(ub) || isKorea(ub) || input == '〇';
    }

    private static boolean isIdeographs(UnicodeBlock ub) {
        return (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    }

    private static boolean isKorea(UnicodeBlock ub) {
        return (ub == UnicodeBlock.HANGUL_SYLLABLES)
                || (ub == UnicodeBlock.HANGUL_JAMO)
                || (ub == UnicodeBlock.HANGUL_COMPATIBILITY_JAMO);
    }

    private static boolean isJapanese(UnicodeBlock ub) {
        return (ub == UnicodeBlock.HIRAGANA)
                || (ub == UnicodeBlock.KATAKANA)
                || (ub == UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS);
    }

    public static boolean isBom(char input) {
        for (char bom : Constant.CHARACTER_BOM) {
            if (bom == input) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds digits 0 to 9 in several written forms plus unit characters. isCjkNumber scans the
     * whole array linearly, so the order of entries does not matter.
     */
    private static final char[] NUM_CHAR_ARRAY = new char[]{
            '0', '零', '〇',
            '1', '一', '壹',
            '2', '二', '两', '俩', '貳',
            '3', '三', '叁',
            '4', '四', '肆',
            '5', '五', '伍',
            '6', '六', '陆',
            '7', '柒', '七',
            '8', '捌', '八',
            '9', '九', '玖',
            '十',
            '什',
            '百', '佰',
            '千', '仟',
            '万', '萬',
            '亿', '億'
    };

    public static boolean isCjkNumber(char input) {
        for (char cn : NUM_CHAR_ARRAY) {
            if (cn == input) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPunctuation(char input) {
        for (char punction : Constant.CHARACTER_PUNCTUATION) {
            if (input == punction) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLatin(char input) {
        // Java precedence groups this as (isAscii and not CJK or punctuation) or apostrophe or
        // ASCII letter. isAscii tests the 128 to 19967 range, so a digit such as '1' (49) fails
        // all three tests and is not Latin here, while 'a' passes only through isLetter.
        return isAscii(input) && !isCjkOrPunction(input) || input == '\'' || isLetter(input);
    }

    private static boolean isCjkOrPunction(char input) {
        return isCjkUnicode(input) || isPunctuation(input);
    }

    public static boolean isCjkDateMeasure(String input) {
        return "年".equals(input)
                || "月".equals(input)
                || "日".equals(input)
                || "号".equals(input);
    }

    public static boolean isArbNum(char input) {
        // The dot counts as a number char, so "3.14" passes char by char.
        return (input >= '0' && input <= '9') || input == '.';
    }

    /**
     * Ascii表中的可显示字符是128-19968之间
     *
     * @param input 需要判断的char
     * @return 是否是ascii
     */
    public static boolean isAscii(char input) {
        return input >= Constant.ASCII_MIN && input < Constant.ASCII_MAX;
    }

    /**
     * 是否是26个英文字母
     */
    public static boolean isLetter(char input) {
        return (input >= 'a' && input <= 'z') || (input >= 'A' && input <= 'Z');
    }

    /**
     * 全角转半角
     */
    private static char toHalfAngle(char input) {
        // Both bounds are exclusive. Chars 65281 to 65374 shift down by 65248, so full-width 'Ａ'
        // (65313) becomes 'A' (65). The full-width space (12288) lies outside that range and is
        // mapped separately to 32.
        if (input > Constant.DOUBLE_BYTE_MIN && input < Constant.DOUBLE_BYTE_MAX) {
            return (char) (input - Constant.DOUBLE_TO_HALF_SUB);
        }
        return input == Constant.DOUBLE_BYTE_SPACE ? Constant.HALF_BYTE_SPACE : input;
    }

    /**
     * 大写转小写
     */
    private static char toLowerCase(char input) {
        int intInput = input;
        // Only 'A' to 'Z' change, by adding 32, so 'A' (65) becomes 'a' (97); every other char is
        // returned unchanged.
        if (intInput >= 'A' && intInput <= 'Z') {
            return (char) (intInput + Constant.UP2LOWER_CASE);
        }
        return (char) intInput;
    }
}
