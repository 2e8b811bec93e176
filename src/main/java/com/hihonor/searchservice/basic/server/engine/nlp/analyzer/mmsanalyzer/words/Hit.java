/*
 * Holds the result of a dictionary lookup: an offset whose sign encodes the outcome, the matched
 * word, and the entry that follows it. An offset of zero or more is a match, -1 a prefix-only
 * match and -2 no match. Equality and hashing use the offset and word and ignore the next word.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.Constant;

/**
 * 定义词典中的命中词。
 */
public class Hit {

    /**
     * 该词在词典中的序号*
     */
    private int offset;

    /**
     * 词汇*
     */
    private Word word;

    /**
     * 下个节点词汇*
     */
    private Word nextWord;

    public Hit(int offset, Word word, Word nextWord) {
        this.offset = offset;
        this.word = word;
        this.nextWord = nextWord;
    }

    public Word getWord() {
        return this.word;
    }

    /**
     * @param word the word to set
     */
    void setWord(Word word) {
        this.word = word;
    }

    public boolean isHit() {
        return this.offset >= 0;
    }

    private boolean isStartsWith() {
        // True for a prefix-only hit, or when the following dictionary entry begins with this
        // word.
        return this.offset == Constant.EXIST_START_WORD_INDEX
                || (this.nextWord != null
                && this.nextWord.startsWith(this.word)
                && this.nextWord.length() >= this.word.length());
    }

    public boolean isNotExist() {
        // Compares against the shared NOT_EXIST offset, -2, so any Hit built with that offset
        // counts as missing.
        return this.offset == Constant.NOT_EXIST.offset;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = Constant.PRIME * result + ((this.word == null) ? 0 : this.word.hashCode());
        result = Constant.PRIME * result + this.offset;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Hit)) {
            return false;
        }
        Hit other = (Hit) obj;
        if (this.word == null) {
            if (other.word != null) {
                return false;
            }
        } else if (!this.word.equals(other.word)) {
            return false;
        }
        return this.offset == other.offset;
    }

    @Override
    public String toString() {
        // The prefix check runs first, so an exact match whose next entry extends it, such as "ab"
        // followed by "abc", prints as EXIST_START_WORD rather than with its offset.
        if (this.isStartsWith()) {
            return "[EXIST_START_WORD]";
        } else if (this.isNotExist()) {
            return "[NOT_EXIST]";
        } else {
            return "[" + this.offset + "]" + this.word;
        }
    }
}
