// Stand-in for TinyPinyin's PinyinMapDict (com.github.promeg:tinypinyin), which no registry serves:
// a user dictionary given as a map from word to the pinyin of each of its characters.
package com.github.promeg.pinyinhelper;

import java.util.Map;

/**
 * A user dictionary of words and the pinyin of their characters.
 */
public abstract class PinyinMapDict {
    /**
     * Word to the pinyin of each of its characters, e.g. "重庆" to ["chong", "qing"].
     *
     * @return mapping
     */
    public abstract Map<String, String[]> mapping();
}
