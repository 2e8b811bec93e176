/*
 * Segmenter that returns the whole chunk as one token tagged word, spanning from offset to offset
 * plus the chunk length.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment;

import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty stitching
 */
public class EmptySegment extends HnSegment {

    /**
     * Constructor function
     */
    public EmptySegment() {
        super();
    }


    /**
     * Non empty construction
     */
    public EmptySegment(boolean pretreatment) {
        super(pretreatment);
    }


    /**
     * @param line   Segmented sentences
     * @param offset offset
     * @return result
     */
    @Override
    public List<SegToken> segment(String line, int offset) {
        if (pretreatment) {
            line = Preprocessor.getInstance().getPreprocess(line);
        }
        List<SegToken> segTokens = new ArrayList<>();
        // The length is taken after preprocessing, so if preprocessing changes the text length,
        // the end offset follows the processed string rather than the original chunk.
        segTokens.add(new SegToken(line, "word", offset, offset + line.length()));
        return segTokens;
    }
}
