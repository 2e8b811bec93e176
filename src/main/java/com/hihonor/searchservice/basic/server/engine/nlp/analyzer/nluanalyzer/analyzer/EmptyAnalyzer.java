/*
 * Builds a Lucene analyzer whose tokenizer runs in mode 4, so each chunk of at most 400 characters
 * becomes a single EmptySegment token, preprocessed first when pretreatment is on.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.HnTokenizer;

import org.apache.lucene.analysis.Tokenizer;

/**
 * Empty participle
 */
public class EmptyAnalyzer extends HnAnalyzer {
    private static final String TAG = "EmptyAnalyzer";

    /**
     * Constructor function
     */
    public EmptyAnalyzer(boolean pretreatment) {
        super(pretreatment);
    }


    @Override
    protected TokenStreamComponents createComponents(String fieldName) {

        // mode 4: empty segmentation
        final Tokenizer source = new HnTokenizer(4, pretreatment);
        // No filter follows the tokenizer, so stop words are never applied here, even if a set is
        // stored.
        return new TokenStreamComponents(source);
    }
}
