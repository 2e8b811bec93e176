/*
 * Splits a run of Latin letters into pinyin syllables by depth-first search with backtracking. At
 * each position findWord proposes candidate syllable lengths: an initial from SMB followed by a
 * final from YMBMAX, or a vowel-only syllable from YMBMIN when no initial fits. The recursive cut
 * tries them in table order and keeps the first choice whose remainder also parses. A word that
 * cannot be fully parsed comes back whole, or split into letters if it is one of APP_WORDS.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * pinyin cut util
 *
 */
public abstract class PinyinCutUtil {
    private static final String[] SMB = {
            "b", "p", "m", "f", "d", "t", "l",
            "n", "g", "h", "k", "j", "q", "x",
            "z", "c", "s", "r", "y", "w", "zh",
            "ch", "sh"
    };

    private static final String[] YMBMAX = {
            "iang", "iong", "uang", "ang", "ong",
            "eng", "ing", "iao", "ian", "uai",
            "uan", "an", "ao", "ai", "ou",
            "en", "er", "ei", "ia", "iu",
            "ie", "in", "un", "ua", "uo",
            "ue", "ui", "a", "o", "e",
            "i", "u", "v"
    };

    private static final String[] YMBMIN = {
            "ang", "eng", "ai", "an", "ao",
            "ou", "en", "er", "o", "a", "e"
    };

    private static final HashSet<String> APP_WORDS = new HashSet<>(Arrays.asList("qq", "uc"));

    /**
     * 切分拼音组合
     *
     * @param word 拼音组合词串
     * @return 拼词数组
     */
    public static String[] cut(String word) {
        // Matching runs on the lower-cased word, but the failure branches return or split the word
        // as given.
        List<String> pinyinWords = cut(word.toLowerCase(Locale.ROOT), 0);
        if (pinyinWords == null || pinyinWords.isEmpty()) {
            // The lookup is exact, so 'qq' splits into q, q while 'QQ' is returned whole.
            if (APP_WORDS.contains(word)) {
                List<String> splitWords = new ArrayList<>();
                int length = word.length();
                for (int i = 0; i < length; i++) {
                    splitWords.add(String.valueOf(word.charAt(i)));
                }
                return splitWords.toArray(new String[0]);
            } else {
                String[] results = new String[1];
                results[0] = word;
                return results;
            }
        }
        // A successful parse ends with the empty marker added on reaching the end of the word; it
        // is dropped here.
        if (pinyinWords.get(pinyinWords.size() - 1).length() == 0) {
            pinyinWords.remove(pinyinWords.size() - 1);
        }
        return pinyinWords.toArray(new String[0]);
    }

    private static List<String> cut(String word, int startIndex) {
        List<String> resultWords = null;
        List<Integer> lengths = findWord(word, startIndex);

        if (lengths == null || lengths.size() == 0) {
            return null;
        }

        for (Integer length : lengths) {
            int interval = length;
            // A zero length means the end of the word was reached, which ends this branch
            // successfully.
            if (interval == 0) {
                return Collections.singletonList("");
            }

            resultWords = cut(word, interval + startIndex);
            if (resultWords != null && resultWords.size() > 0) {
                List<String> outs = new ArrayList<>();
                outs.add(word.substring(startIndex, interval + startIndex));
                outs.addAll(resultWords);
                return outs;
            }
        }
        return null;
    }

    /**
     * Returns the length of the initial at start, or 0. An initial directly followed by a char
     * that is itself an initial is skipped, which lets 'zh' win over 'z' in 'zhong'. An initial at
     * the very end of the word is not accepted either.
     */
    private static int findSm(String msg, int start) {
        int len = msg.length();
        for (String initial : SMB) {
            if (msg.startsWith(initial, start)) {
                int strStart = start + initial.length();
                if (strStart < len) {
                    String nextStr = msg.charAt(strStart) + "";
                    boolean isSymbol = false;
                    for (String otherInitial : SMB) {
                        if (nextStr.equals(otherInitial)) {
                            isSymbol = true;
                            break;
                        }
                    }
                    if (!isSymbol) {
                        return initial.length();
                    }
                }
            }
        }
        return 0;
    }

    private static List<Integer> findDlym(String msg, int start) {
        List<Integer> lengths = new ArrayList<>();
        for (String ymt : YMBMIN) {
            if (msg.startsWith(ymt, start)) {
                lengths.add(ymt.length());
            }
        }
        return lengths;
    }

    private static List<Integer> findYm(String msg, int start) {
        List<Integer> lengths = new ArrayList<>();
        for (String ymt : YMBMAX) {
            if (msg.startsWith(ymt, start)) {
                lengths.add(ymt.length());
            }
        }
        return lengths;
    }

    /**
     * Returns candidate lengths measured from start, each including the initial. From position 100
     * on, the rest is taken as one piece. An initial with no matching final yields an empty list,
     * which fails that branch. For 'zhongguo' at 0, the initial zh adds 2 to the finals ong and o,
     * giving 5 and 3, and 5 is tried first.
     */
    private static List<Integer> findWord(String msg, int start) {
        int len = msg.length();
        if (start >= len) {
            return Collections.singletonList(0);
        }

        if (start >= 100) {
            int restLength = msg.length() - start;
            return Collections.singletonList(restLength);
        }

        List<Integer> re;
        int sml = findSm(msg, start);
        if (sml == 0) {
            re = findDlym(msg, start);
        } else {
            re = findYm(msg, start + sml);
        }
        int len2 = re.size();
        for (int i = 0; i < len2; i++) {
            re.set(i, re.get(i) + sml);
        }
        return re;
    }
}
