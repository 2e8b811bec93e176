/*
 * Value object for one segmented token: its word, tag and character span. Equality and hash cover
 * all four fields, so hash sets drop only exact duplicates. The word and both offsets are mutable,
 * which lets segmenters rewrite words and shift offsets after creation. The natural order sorts by
 * start offset and puts the longer token first on ties.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

/**
 * word segmentation term
 */
public class SegToken implements Comparable<SegToken> {

    /**
     * Vocabulary content
     */
    private String word;

    /**
     * Word label
     */
    private final String tag;

    /**
     * Vocabulary start position
     */
    private int startOffset = 0;

    /**
     * Vocabulary end position
     */
    private int endOffset = 0;

    public SegToken(String word, String tag, int startOffset, int endOffset) {
        this.word = word;
        this.tag = tag;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTag() {
        return tag;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }


    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    @Override
    public String toString() {
        return this.word + " " + this.tag + " " + this.startOffset + " " + this.endOffset;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires a non-null word and tag on this token, while hashCode accepts null for both.
        return obj instanceof SegToken && this.word.equals(((SegToken) obj).word) && this.tag.equals(((SegToken) obj).tag) && this.startOffset == ((SegToken) obj).startOffset && this.endOffset == ((SegToken) obj).endOffset;
    }

    @Override
    public int hashCode() {
        int hashCode = 527 + startOffset;
        hashCode = 31 * hashCode + endOffset;
        hashCode = 31 * hashCode + (word == null ? 0 : word.hashCode());
        hashCode = 31 * hashCode + (tag == null ? 0 : tag.hashCode());
        return hashCode;
    }

    @Override
    public int compareTo(SegToken segToken) {
        int compareResult = 0;
        if (this.startOffset > segToken.startOffset) {
            compareResult = 1;
        } else if (this.startOffset == segToken.startOffset) {
            // Equal starts compare end offsets in reverse order: spans 0-4 and 0-2 sort as 0-4
            // before 0-2. HnTokenizer's sort does not use this and compares start offsets only.
            compareResult = Integer.compare(segToken.endOffset, this.endOffset);
        } else {
            compareResult = -1;
        }
        return compareResult;
    }
}
