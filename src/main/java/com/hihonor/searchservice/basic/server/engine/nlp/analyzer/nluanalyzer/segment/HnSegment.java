/*
 * Base segmenter that HnTokenizer calls once per chunk; subclasses override segment, and this
 * default returns the chunk unchanged as one token tagged line.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

import java.util.ArrayList;
import java.util.List;

/**
 * Segment Basics
 */
public class HnSegment {

    /**
     * Boxed Boolean; both constructors set it, and SynonymSegment assigns it directly after the
     * no-argument super call has set it to false.
     */
    protected Boolean pretreatment;

    /**
     * Constructor function
     */
    public HnSegment() {
        this.pretreatment = false;
    }

    public HnSegment(boolean pretreatment) {
        this.pretreatment = pretreatment;
    }

    /**
     * @param line   Segmented sentences
     * @param offset offset
     * @return result
     */
    public List<SegToken> segment(String line, int offset) {
        List<SegToken> segTokens = new ArrayList<SegToken>();
        segTokens.add(new SegToken(line, "line", offset, offset + line.length()));
        return segTokens;
    }
}
