/*
 * Finds a window of an input char array in a sorted dictionary by binary search and reports the
 * outcome as a Hit. consult reads entries through BaseDic's offset, length and char accessors, and
 * compareTo orders the window against each entry. An exact match goes to getEqualHit; otherwise
 * the nearest following entry goes to getHit for a prefix test. A null table or null input gives
 * the shared NOT_EXIST hit.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic.BaseDic;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Hit;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Word;

/**
 * 字典工具类。
 */
public class DictionaryUtils {

    private DictionaryUtils() {
    }

    /**
     * 查找char数组中的某个部分，返回的分为三种，1:是词的一部分 2:不是词的一部分 3:等于某个词
     */
    public static Hit consult(final char[] chars, final BaseDic dic,
                              final int dictionaryStartOffset, final int dictionaryLength) {
        int[] offset = dic.getOffset();
        byte[] contentLength = dic.getLength();
        if (offset == null || contentLength == null || chars == null) {
            return Constant.NOT_EXIST;
        }
        int top = dic.getTotalLength();
        int start = 0;
        int end = top - 1;
        while (start <= end) {
            // The unsigned shift halves the sum without going negative even if start plus end
            // overflows int.
            int mid = (end + start) >>> 1;
            char[] dicArray = dic.getDicArray(offset[mid], contentLength[mid]);
            int compareNum =
                    compareTo(chars, dicArray, dictionaryStartOffset, dictionaryLength);
            if (compareNum == 0) {
                // On an exact match, the entry after it is fetched as the next word. The Hit
                // offset is one past the matched index, so a match on entry 0 gives offset 1 and
                // still counts as a hit.
                mid++;
                return getEqualHit(dicArray, dic.getDicArray(offset[mid], contentLength[mid]), top,
                        mid);
            } else if (compareNum < 0) {
                end = mid - 1;
            } else {
                start = mid + 1;
            }
        }
        // After a miss, start is the index of the first entry that sorts after the window. That
        // entry is the one tested as a prefix match: a missing window "ab" with entry "abc"
        // present leaves start on "abc".
        if (start >= top) {
            return Constant.NOT_EXIST;
        }
        return getHit(new String(chars), new String(dic.getDicArray(offset[start],
                        contentLength[start])),
                dictionaryStartOffset, dictionaryLength);
    }

    /**
     * Compares at most count chars of the input, starting at index start, against the dictionary
     * entry; when they agree, the result is the difference in length, so a shorter input sorts
     * before a longer entry that extends it.
     */
    private static int compareTo(final char[] chars, final char[] dict, final int start,
                                 final int count) {
        int chars1Length = chars.length;
        int chars2Length = dict.length;
        int length;
        if (count < chars2Length) {
            length = count;
        } else {
            length = chars2Length;
        }

        // The length is limited to what remains of the input after start, so indexing never goes
        // past its end.
        if ((chars1Length - start) < length) {
            length = chars1Length - start;
        }
        for (int i = 0; i < length; i++) {
            if (chars[start + i] < dict[i]) {
                return -1;
            } else if (chars[start + i] > dict[i]) {
                return 1;
            }
        }
        // When the compared chars agree, the result is count minus the entry length. A window "中国"
        // (count 2) gives 0 against "中国", -2 against "中国人民" and 1 against "中".
        return count - chars2Length;
    }

    private static Hit getHit(final String words, final String dictPhrase, final int dictionaryOffset,
                              final int dictionaryLength) {
        boolean isContains = false;
        // An entry shorter than the window cannot start with it, so that case goes straight to
        // NOT_EXIST. Otherwise the window's chars are compared with the entry's first
        // dictionaryLength chars.
        if (dictPhrase.length() < dictionaryLength) {
            isContains = false;
        } else {
            isContains = true;
            if (words.substring(dictionaryOffset, dictionaryOffset + dictionaryLength)
                    .compareTo(dictPhrase.substring(0, dictionaryLength)) != 0) {
                isContains = false;
            }
        }
        if (isContains) {
            // EXIST_START_WORD_INDEX (-1) makes this hit a prefix-only match: isHit is false, but
            // toString reports it as EXIST_START_WORD.
            return new Hit(Constant.EXIST_START_WORD_INDEX, new Word(), new Word(dictPhrase));
        } else {
            return Constant.NOT_EXIST;
        }
    }

    private static Hit getEqualHit(final char[] wordBytes, final char[] nextWordBytes,
                                   final int top, final int idx) {
        // idx is the index of the next entry; when it reaches the table size there is no next
        // entry, and an empty Word is used as the next word.
        if (idx >= top) {
            return new Hit(idx, new Word(new String(wordBytes)), new Word());
        } else {
            return new Hit(idx, new Word(new String(wordBytes)), new Word(new String(nextWordBytes)));
        }
    }
}
