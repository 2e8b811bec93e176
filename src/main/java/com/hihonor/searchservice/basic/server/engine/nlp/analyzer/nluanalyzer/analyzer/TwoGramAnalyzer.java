/*
 * Analyzer whose tokenizer runs in mode 2, making HnTokenizer split each chunk with a
 * TwoGramSegment; it never applies stop words and adds no filter after the tokenizer.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.HnTokenizer;

import org.apache.lucene.analysis.Tokenizer;

/**
 * 2gram segmenter
 */
public class TwoGramAnalyzer extends HnAnalyzer {

    public TwoGramAnalyzer(boolean pretreatment) {
        super(pretreatment);
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        // mode 2: two-gram segmentation
        final Tokenizer source = new HnTokenizer(2, pretreatment);
        return new TokenStreamComponents(source);
    }
}
