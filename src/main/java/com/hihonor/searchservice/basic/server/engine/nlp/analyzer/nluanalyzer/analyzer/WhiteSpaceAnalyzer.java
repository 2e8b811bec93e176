/*
 * Analyzer whose tokenizer runs in mode 3, so each chunk of at most 400 characters is split on
 * whitespace by a WhiteSpaceSegment, after preprocessing when pretreatment is on; no stop-word
 * filter is added.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.HnTokenizer;

import org.apache.lucene.analysis.Tokenizer;

/**
 * Word segmenter by whitespace
 */
public class WhiteSpaceAnalyzer extends HnAnalyzer {
    private static final String TAG = "WhiteSpaceAnalyzer";

    /**
     * Constructor function
     */
    public WhiteSpaceAnalyzer(boolean pretreatment) {
        super(pretreatment);
    }


    @Override
    protected TokenStreamComponents createComponents(String fieldName) {

        // mode 3: whitespace segmentation
        final Tokenizer source = new HnTokenizer(3, pretreatment);
        return new TokenStreamComponents(source);
    }
}
