// Stand-in for TinyPinyin's Pinyin (com.github.promeg:tinypinyin), which no registry serves. It
// hands single characters on to pinyin4j (first reading, no tone, upper case, "v" for ü), and
// reads words of the configured dictionaries first, longest word first.
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Chinese characters to pinyin.
 */
public final class Pinyin {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    private static volatile Map<String, String[]> words = new HashMap<>();

    private static volatile int maxWordLength = 0;

    static {
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
    }

    private Pinyin() {
    }

    /**
     * Settings of the conversion: the user dictionaries.
     */
    public static final class Config {
        private final List<PinyinMapDict> dicts = new ArrayList<>();

        private Config() {
        }

        /**
         * Adds a dictionary.
         *
         * @param dict dictionary
         * @return this config
         */
        public Config with(PinyinMapDict dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }

    public static Config newConfig() {
        return new Config();
    }

    /**
     * Uses the dictionaries of the config from now on; null clears them.
     *
     * @param config config
     */
    public static synchronized void init(Config config) {
        Map<String, String[]> merged = new HashMap<>();
        int longest = 0;
        if (config != null) {
            for (PinyinMapDict dict : config.dicts) {
                Map<String, String[]> mapping = dict.mapping();
                if (mapping == null) {
                    continue;
                }
                for (Map.Entry<String, String[]> entry : mapping.entrySet()) {
                    String word = entry.getKey();
                    if (word != null && entry.getValue() != null && entry.getValue().length == word.length()) {
                        merged.put(word, entry.getValue());
                        longest = Math.max(longest, word.length());
                    }
                }
            }
        }
        words = merged;
        maxWordLength = longest;
    }

    /**
     * Whether the char is a Chinese character that has a pinyin reading.
     *
     * @param c char
     * @return true for Chinese
     */
    public static boolean isChinese(char c) {
        return c == '\u3007' || (c >= '\u4E00' && c <= '\u9FA5' && reading(c) != null);
    }

    /**
     * The pinyin of a Chinese character in upper case; any other char as it is.
     *
     * @param c char
     * @return pinyin
     */
    public static String toPinyin(char c) {
        if (c == '\u3007') {
            return "LING";
        }
        String reading = reading(c);
        return reading == null ? String.valueOf(c) : reading;
    }

    /**
     * Converts each Chinese character to upper-case pinyin and keeps other chars; the pieces are
     * joined with the separator. Dictionary words are read with their dictionary pinyin.
     *
     * @param text text
     * @param separator separator between pieces
     * @return pinyin
     */
    public static String toPinyin(String text, String separator) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        Map<String, String[]> dict = words;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int matched = 0;
            for (int len = Math.min(maxWordLength, text.length() - i); len > 1 && matched == 0; len--) {
                String[] pinyin = dict.get(text.substring(i, i + len));
                if (pinyin != null) {
                    for (String piece : pinyin) {
                        append(builder, piece.toUpperCase(Locale.ROOT), separator);
                    }
                    matched = len;
                }
            }
            if (matched == 0) {
                append(builder, toPinyin(text.charAt(i)), separator);
                matched = 1;
            }
            i += matched;
        }
        return builder.toString();
    }

    private static void append(StringBuilder builder, String piece, String separator) {
        if (builder.length() > 0 && separator != null) {
            builder.append(separator);
        }
        builder.append(piece);
    }

    private static String reading(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
