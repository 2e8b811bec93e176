/*
 * Loads a synonym dictionary of lines shaped like label: word|word|... and prepares it for the
 * trie and for source-based lookups. The constructor fills three structures in a fixed order: a
 * label-to-synonyms map, a sorted list of every word, and a list parallel to that sorted list
 * holding each word's synonyms. The parallel list must be built after the sorted list because it
 * is indexed by it. getDictResult then sorts a label's synonyms into app, gallery and setting
 * lists using codes from the source score file.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.synonym;

import com.hihonor.searchservice.basic.server.engine.utils.FileUtils;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ProcessDict {

    private final HashMap<String, List<String>> dictDataFenCi;

    private List<String> allWordsInDict;

    private final Score sourceScore;

    private List<List<String>> wordsSyn;

    /**
     * Source codes act as bit flags: 1 is app, 2 is gallery, 4 is setting, and 3, 5, 6 and 7 are
     * their unions.
     */
    private static final int APP = 1;

    private static final int GALLERY = 2;

    private static final int APP_AND_GALLERY = 3;

    private static final int SETTING = 4;

    private static final int APP_AND_SETTING = 5;

    private static final int GALLERY_AND_SETTING = 6;

    private static final int ALL = 7;

    private static final String TAG = "ProcessDict";

    public ProcessDict(String fileName) {
        String dir;
        dir = FileUtils.getDirectory() + fileName;
        // The dictionary is read by file name; the empty check only decides whether success is
        // logged.
        List<String> dictData = ReadDictUtils.loadSynonymProperties(null, fileName);
        if (!dictData.isEmpty()) {
            DSLog.it(TAG, "synonym dictionary load success");
        }
        // 用dict分词
        dictDataFenCi = ProcessDictUtils.labelLoadFenCi(dictData);
        // 获取legacy待索引的label值
        allWordsInDict = requireWords(dictData);
        // 获取legacy对应词条
        wordsSyn = requirelabelSys(dictData);
        // 获取source数值
        sourceScore = new Score("/synonym/source_score.txt");
    }

    public List<List<String>> getWordsSyn() {
        return wordsSyn;
    }

    public List<String> getAllWordsInDict() {
        return allWordsInDict;
    }

    /**
     * Sorting gives the ascending order that DoubleArrayTrie.buildTree requires when these words
     * are its keys.
     */
    public List<String> requireWords(List<String> words) {
        allWordsInDict = requireAllWords(words);
        Collections.sort(allWordsInDict);
        return allWordsInDict;
    }

    public List<List<String>> requirelabelSys(List<String> words) {
        wordsSyn = new ArrayList<>();
        HashMap<String, List<String>> labelData = ProcessDictUtils.labelLoad(words);
        // Entry i holds the synonyms that labelLoad's map gives for allWordsInDict entry i, so
        // repeated words get the same entry.
        for (String word : allWordsInDict) {
            wordsSyn.add(labelData.get(word));
        }
        return wordsSyn;
    }

    public List<String> requireAllWords(List<String> words) {
        List<String> nodeData = new ArrayList<>();
        List<String> synData = new ArrayList<>();
        if (Objects.nonNull(words) && !words.isEmpty()) {
            for (String string : words) {
                // Lines without a colon are skipped; only the text between the first and second
                // colon is read as the synonym part.
                if (string.split("[:]").length < 2) {
                    continue;
                }
                String label = string.split("[:]")[0].trim().replaceAll("\"", "");
                String[] syn = string.split("[:]")[1].split("[|]");
                if (syn.length == 0) {
                    continue;
                }
                for (String s : syn) {
                    synData.add(s.replaceAll("\"|,", "").trim());
                }
                // Each line contributes its synonyms (quotes and commas removed), then its label;
                // words repeated across lines stay repeated.
                synData.add(label);
                for (String s : synData) {
                    nodeData.add(s);
                }
                synData = new ArrayList<>();
            }
        }
        return nodeData;
    }

    public HashMap<Integer, List<String>> getDictResult(String origin) {
        Map<String, Integer> sourceScoreBook = sourceScore.getMap();
        HashMap<Integer, List<String>> result = new HashMap<>();

        // An empty map is returned when the dictionary is empty or origin is not a label;
        // otherwise keys 0, 1 and 2 hold the app, gallery and setting lists, possibly empty.
        if (Objects.isNull(dictDataFenCi) || dictDataFenCi.isEmpty()) {
            return result;
        }
        if (dictDataFenCi.containsKey(origin)) {
            List<String> dictList = dictDataFenCi.get(origin);
            List<String> appList = new ArrayList<>();
            List<String> galleryList = new ArrayList<>();
            List<String> settingList = new ArrayList<>();
            for (String label : dictList) {
                // Synonyms without a source code, or with a code outside 1 to 7, are dropped; e.g.
                // code 5 puts a word in both the app and setting lists.
                if (sourceScoreBook.containsKey(label)) {
                    switch (sourceScoreBook.get(label)) {
                        case APP:
                            appList.add(label);
                            break;
                        case GALLERY:
                            galleryList.add(label);
                            break;
                        case APP_AND_GALLERY:
                            appList.add(label);
                            galleryList.add(label);
                            break;
                        case ALL:
                            appList.add(label);
                            galleryList.add(label);
                            settingList.add(label);
                            break;
                        case SETTING:
                            settingList.add(label);
                            break;
                        case APP_AND_SETTING:
                            appList.add(label);
                            settingList.add(label);
                            break;
                        case GALLERY_AND_SETTING:
                            galleryList.add(label);
                            settingList.add(label);
                            break;
                        default:
                            break;
                    }
                }
            }
            result.put(0, appList);
            result.put(1, galleryList);
            result.put(2, settingList);
        }
        return result;
    }
}
