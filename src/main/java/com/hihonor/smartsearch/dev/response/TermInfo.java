/*
 * Describes one analyzed term: its text or its raw TermBytes, optional start and end offsets and
 * position, a type string and a frequency. The shorter constructors delegate to the full one,
 * leaving the unknown fields null and the frequency 0. getTerm fills in the text from the bytes
 * when only bytes were given.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public class TermInfo
        implements JsonSerializable {

    private static final long serialVersionUID = 0L;

    private String term;
    private TermBytes termBytes;
    private final Integer startOffset;
    private final Integer endOffset;

    private final Integer position;

    private final String termType;
    private final long termFreq;

    public TermInfo(
            String term, TermBytes termBytes, Integer startOffset, Integer endOffset, Integer position,
            String termType, long termFreq) {
        this.term = term;
        this.termBytes = termBytes;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.position = position;
        this.termType = termType;
        this.termFreq = termFreq;
    }

    public Integer getStartOffset() {
        return startOffset;
    }

    public Integer getEndOffset() {
        return endOffset;
    }

    public Integer getPosition() {
        return position;
    }

    public String getTermType() {
        return termType;
    }

    public long getTermFreq() {
        return termFreq;
    }

    public TermInfo(String term, String termType) {
        this(term, null, null, null, null, termType, 0);
    }

    /**
     * Sets startOffset but no other position field, so endOffset and position stay null.
     */
    public TermInfo(TermBytes termBytes, String termType,
                    Integer startOffset, long termFreq) {
        this(null, termBytes, startOffset, null, null, termType, termFreq);
    }

    public TermInfo(TermBytes termBytes, String termType) {
        this(null, termBytes, null, null, null, termType, 0);
    }

    public TermInfo(String term, TermBytes termBytes, Integer startOffset, Integer endOffset, Integer position,
                    String termType) {
        this(term, termBytes, startOffset, endOffset, position, termType, 0);
    }

    public String getTerm() {
        // Decodes termBytes on the first call and caches the text in term, so later calls skip
        // decoding; when both term and termBytes are null, this throws NullPointerException.
        if (term == null) {
            term = termBytes.toString();
        }
        return term;
    }
}
