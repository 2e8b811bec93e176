/*
 * Loads the tab-separated score resource named scoreSynonymName through ReadDictUtils and converts
 * it into a word-to-integer map with ProcessDictUtils.scoreDict. The word list is passed along
 * when one is given. The map is built once in the constructor and exposed read-only through the
 * getter.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.synonym;

import com.hihonor.searchservice.basic.server.engine.utils.FileUtils;
import com.hihonor.searchservice.logger.DSLog;

import java.util.List;
import java.util.Map;

/**
 * 配置每个词的分数
 */
public class Score {
    private static final String TAG = "Score";
    private final Map<String, Integer> map;

    /**
     * Score
     *
     * @param wordList         wordList
     * @param scoreSynonymName scoreSynonymName
     */
    public Score(List<String> wordList, String scoreSynonymName) {
        String path = FileUtils.getDirectory() + scoreSynonymName;
        // Passing a null path means the classpath resource named scoreSynonymName is always the
        // source.
        List<String[]> list = ReadDictUtils.readScore(null, scoreSynonymName);
        if (wordList == null) {
            map = ProcessDictUtils.scoreDict(list);
        } else {
            map = ProcessDictUtils.scoreDict(wordList, list);
        }
        // Success is logged only for a non-empty map; an empty result is silent.
        if (!map.isEmpty()) {
            DSLog.it(TAG, "synonym score load success");
        }
    }

    public Score(String scoreSynonymName) {
        this(null, scoreSynonymName);
    }

    public Map<String, Integer> getMap() {
        return map;
    }
}
