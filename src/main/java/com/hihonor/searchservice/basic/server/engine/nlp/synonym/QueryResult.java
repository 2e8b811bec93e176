/*
 * Finds dictionary words inside a sentence with a DoubleArrayTrie and turns the integer indexes it
 * returns back into word strings. The first method builds a fresh trie from the given list for
 * each call. The second takes a prebuilt trie whose indexes must line up with the order of
 * scoreProcessDict.getAllWordsInDict(). It filters the matched words with FenCiLimit and cnfSet,
 * then asks the trie for LeafStructure entries and stamps each entry with the word's offset and
 * length in the sentence.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.synonym;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * class QueryResult
 *
 */
public class QueryResult {
    /**
     * getDmsearchResult
     *
     * @param sentence sentence
     * @param wordList wordList
     * @return List
     */
    public static List<String> getDmsearchResult(final String sentence, final List<String> wordList) {
        DoubleArrayTrie dastrie = new DoubleArrayTrie();
        // The search results are positions in wordList, so the list must keep the same order
        // between building the trie and the lookup below.
        dastrie.buildTree(wordList);
        List<String> result = new ArrayList<>();
        List<Integer> re = dastrie.search(sentence);
        for (Integer integer : re) {
            result.add(wordList.get(integer));
        }
        return result;
    }

    /**
     * getLeafStructureResult
     *
     * @param dastrie          dastrie
     * @param sentence         sentence
     * @param scoreProcessDict scoreProcessDict
     * @param cnfSet           cnfSet
     * @return List
     */
    public static List<LeafStructure> getLeafStructureResult(final DoubleArrayTrie dastrie, final String sentence, final ProcessDict scoreProcessDict, Set<String> cnfSet) {
        List<String> wordList = scoreProcessDict.getAllWordsInDict();
        List<Integer> re = dastrie.search(sentence);
        List<String> oldReTerm = new ArrayList<>();
        for (Integer integer : re) {
            oldReTerm.add(wordList.get(integer));
        }
        //限制条件，切词结果中已经包含合成词时，去除小于合成词的结果保留合成词的分词
        List<String> reTerm = new FenCiLimit().fenCiLimit(cnfSet, oldReTerm);

        // When nothing survives the filter, a new empty list is returned and the trie lookup is
        // skipped.
        if (reTerm.isEmpty()) {
            return new ArrayList<>();
        }

        List<Integer> searchResult = new ArrayList<>();
        for (String str : reTerm) {
            // indexOf returns the first position, so if a word appears twice in the dictionary,
            // its earlier index is used.
            searchResult.add(wordList.indexOf(str));
        }

        List<LeafStructure> result = dastrie.findLeafStructure(searchResult);
        for (String str : reTerm) {
            int offset;
            // Only the first occurrence is located, so a word repeated in the sentence gets the
            // offset of its first match; for "ab" in "xabyab" the offset is 1 and the length is 2.
            offset = sentence.indexOf(str);
            for (LeafStructure leaf : result) {
                if (leaf.getQuery().equals(str)) {
                    int length = str.length();
                    List<Integer> offsetLength = new ArrayList<>();
                    offsetLength.add(offset);
                    offsetLength.add(length);
                    leaf.setOffsetLength(offsetLength);
                }
            }
        }
        return result;
    }
}
