/*
 * Holds one analyzer token. It extends Lucene's CharTermAttributeImpl for the term text and also
 * implements the type, position increment, flags, offset, payload and position length attributes,
 * so one object carries every attribute value. Each value sits in a plain field with a getter and
 * setter, and only the offset and position increment setters check their input. The word string is
 * kept apart from the inherited term buffer.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.token;

import org.apache.lucene.analysis.tokenattributes.CharTermAttributeImpl;
import org.apache.lucene.analysis.tokenattributes.FlagsAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionLengthAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.BytesRef;

/**
 * 分词器切分出来的分词信息。
 */
public class Segmentation extends CharTermAttributeImpl
        implements TypeAttribute, PositionIncrementAttribute,
        FlagsAttribute, OffsetAttribute, PayloadAttribute, PositionLengthAttribute {

    //词
    private String word;

    private int flagsAttr;
    private int termStart;
    private int termEnd;
    private int positionInc;
    private int positionLength;
    private BytesRef payloadBytes;
    private String termType;

    /**
     * These defaults match Lucene's usual token values: type "word", increment 1 and length 1. A
     * new token therefore sits one position after the previous one and spans one position, while
     * flags, offsets and payload stay zero or null until set.
     */
    public Segmentation() {
        termType = "word";
        positionInc = 1;
        positionLength = 1;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public int getFlags() {
        return flagsAttr;
    }

    @Override
    public void setFlags(int flags) {
        flagsAttr = flags;
    }

    @Override
    public int startOffset() {
        return termStart;
    }

    @Override
    public void setOffset(int termStart, int termEnd) {
        // Both offsets are checked before either is stored, so a rejected pair leaves the old
        // offsets in place. For example, (3, 5) is accepted and (5, 3) throws.
        checkOffsets(termStart, termEnd);
        this.termStart = termStart;
        this.termEnd = termEnd;
    }

    private void checkOffsets(int startOffset, int endOffset) {
        if (startOffset < 0 || endOffset < startOffset) {
            throw new IllegalArgumentException("termStart must be non-negative, and termEnd must be >= termStart, termStart="
                    + startOffset + ",termEnd=" + endOffset);
        }
    }

    @Override
    public int endOffset() {
        return termEnd;
    }

    @Override
    public BytesRef getPayload() {
        return payloadBytes;
    }

    @Override
    public void setPayload(BytesRef payload) {
        payloadBytes = payload;
    }

    @Override
    public void setPositionIncrement(int positionIncrement) {
        // Zero is accepted and places the token at the same position as the one before it; only
        // negative values throw.
        if (positionIncrement < 0) {
            throw new IllegalArgumentException("Increment is negitive: " + positionIncrement);
        }
        positionInc = positionIncrement;
    }

    @Override
    public int getPositionIncrement() {
        return positionInc;
    }

    @Override
    public void setPositionLength(int positionLength) {
        this.positionLength = positionLength;
    }

    @Override
    public int getPositionLength() {
        return positionLength;
    }

    @Override
    public String type() {
        return termType;
    }

    @Override
    public void setType(String type) {
        this.termType = type;
    }
}
