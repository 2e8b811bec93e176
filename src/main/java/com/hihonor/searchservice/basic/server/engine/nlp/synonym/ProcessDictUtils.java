/*
 * Parses dictionary lines and score tables into lookup maps. labelLoad links every word of a line
 * with all the others, merging across lines. labelLoadFenCi maps each label to its listed words.
 * The two scoreDict methods turn rows of cells into name-to-integer maps.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.synonym;

import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessDictUtils {

    private static final int ROW = 2;

    private static final String TAG = "ProcessDictUtils";

    private ProcessDictUtils() {
    }

    // 方法用于分析key
    public static HashMap labelLoad(List<String> rawData) {
        HashMap<String, List<String>> allWordsSyn = new HashMap<>();
        String label;
        try {
            // A null list or a null line raises NullPointerException, which is logged and ends
            // parsing with the map built so far.
            for (String string : rawData) {
                List<String> legacyList;
                if (string.split("[:]").length < ROW) {
                    continue;
                }
                String key = string.split("[:]")[0].trim().replaceAll("\"", "");
                String[] legacy = string.split("[:]")[1].split("[|]");
                if (legacy.length == 0) {
                    continue;
                }
                // The group is the label followed by its words.
                legacyList = new ArrayList<>();
                label = key;
                legacyList.add(label);
                for (String value : legacy) {
                    legacyList.add(value.replaceAll("\"|,", "").trim());
                }
                // Each word maps to its group minus itself, merged with what earlier lines gave
                // it; e.g. "x: y|z" gives y → [x, z], and a later "y: w" makes that [w, x, z].
                for (String word : legacyList) {
                    // Copying into a same-size list of nulls gives a separate list, so removing
                    // the word leaves legacyList intact.
                    List<String> synonyms = new ArrayList<>(
                            Arrays.asList(new String[legacyList.size()]));
                    Collections.copy(synonyms, legacyList);
                    synonyms.remove(word);
                    if (allWordsSyn.containsKey(word)) {
                        for (String legacyWord : allWordsSyn.get(word)) {
                            if (!synonyms.contains(legacyWord)) {
                                synonyms.add(legacyWord);
                            }
                        }
                        allWordsSyn.put(word, synonyms);
                    } else {
                        allWordsSyn.put(word, synonyms);
                    }
                }
            }
        } catch (NullPointerException e) {
            DSLog.et(TAG, "dict is null");
        }
        return allWordsSyn;
    }

    // 方法用于分析key
    public static HashMap<String, List<String>> labelLoadFenCi(List<String> rawData) {
        HashMap<String, List<String>> allWordsSyn = new HashMap<>();
        try {
            // Unlike labelLoad, only the label becomes a key, and it is not in its own list. Words
            // lose all ASCII punctuation, and a repeated label appends to its existing list,
            // keeping duplicates.
            for (String string : rawData) {
                if (string.split("[:]").length < ROW) {
                    continue;
                }
                String key = string.split("[:]")[0].trim().replaceAll("\"", "");
                String[] legacy = string.split("[:]")[1].split("[|]");
                if (legacy.length == 0) {
                    continue;
                }
                List<String> legacyList = new ArrayList<>();
                if (allWordsSyn.containsKey(key)) {
                    List<String> mergeList = allWordsSyn.get(key);

                    for (String value : legacy) {
                        mergeList.add(value.replaceAll("\\p{Punct}", "").trim());
                    }
                    allWordsSyn.put(key, mergeList);
                } else {
                    for (String value : legacy) {
                        legacyList.add(value.replaceAll("\\p{Punct}", "").trim());
                    }
                    allWordsSyn.put(key, legacyList);
                    legacyList = new ArrayList<>();
                }
            }
        } catch (NullPointerException e) {
            DSLog.et(TAG, "dict is null");
        }
        return allWordsSyn;
    }

    public static Map<String, Integer> scoreDict(List<String> labelList, List<String[]> rawData) {
        Map<String, Integer> scorelBook = new HashMap<>();
        if (isNull(rawData) || isNull(labelList)) {
            return scorelBook;
        }
        // The first row is a header; the score column is the last one named "score", or column 0
        // if none is.
        String[] metaData = rawData.get(0);
        int scoreIndex = 0;
        for (int i = 0; i < metaData.length; i++) {
            if ("score".equals(metaData[i])) {
                scoreIndex = i;
            }
        }
        // A row matches a label when its third cell equals it; the header row is scanned too, and
        // a later match overwrites an earlier one. Scores are parsed as decimals and truncated,
        // e.g. "3.7" gives 3.
        for (String label : labelList) {
            for (String[] distributing : rawData) {
                if (distributing.length < ROW + 1) {
                    continue;
                }
                if (distributing[ROW].equals(label)) {
                    List<String> distributingList = Arrays.asList(distributing);
                    // 删除空格操作请在加载词库的根部操作
                    scorelBook.put(label, Double.valueOf(String.valueOf(distributingList.get(scoreIndex))).intValue());
                }
            }
        }
        return scorelBook;
    }

    private static boolean isNull(List<?> list) {
        return list == null || list.isEmpty();
    }

    // 方法用于分析label
    // 非score.txt专署解析方法
    public static Map<String, Integer> scoreDict(List<String[]> rawData) {
        Map<String, Integer> sourceBook = new HashMap<>();
        if (null == rawData || rawData.isEmpty()) {
            return sourceBook;
        }
        // There is no header: each row with at least two cells maps its first cell to its second,
        // truncated as above, e.g. ["a", "2.0"] gives a → 2. Later rows win for a repeated name,
        // and a non-numeric cell throws NumberFormatException out of the method.
        for (String[] distributing : rawData) {
            if (distributing.length < ROW) {
                continue;
            }
            List<String> distributingList = Arrays.asList(distributing);
            sourceBook.put(distributing[0],
                    Double.valueOf(String.valueOf(distributingList.get(1))).intValue());
        }
        return sourceBook;
    }
}
