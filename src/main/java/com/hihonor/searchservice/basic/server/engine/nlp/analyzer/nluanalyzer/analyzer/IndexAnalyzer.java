/*
 * Analyzer for full segmentation: mode 1 makes HnTokenizer use an IndexSegment, which unions
 * general and industry tokens. createComponents wraps the tokenizer in a StopFilter only when a
 * non-empty stop-word set is present; otherwise the tokenizer is the whole chain.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.HnTokenizer;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;

/**
 * Full patch segmenter
 */
public class IndexAnalyzer extends HnAnalyzer {
    private static final String TAG = "IndexAnalyzer";

    /**
     * Constructor function
     */
    public IndexAnalyzer(boolean pretreatment) {
        super(pretreatment);
    }

    public IndexAnalyzer(CharArraySet stopWords, boolean pretreatment) {
        super(stopWords, pretreatment);
    }

    /**
     * Full sub segmentation
     */
    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        // mode 1: full segmentation
        final Tokenizer source = new HnTokenizer(1, pretreatment);
        // Checked on each createComponents call, so a set given through setStopWords applies only
        // to components built after that call; an empty set is treated like null.
        if (getStopWords() == null || getStopWords().isEmpty()) {
            return new TokenStreamComponents(source);
        } else {
            TokenStream filter = new StopFilter(source, stopWords);
            // The tokenizer stays the source so Lucene feeds the reader to it, while the filter is
            // the stream that consumers read.
            return new TokenStreamComponents(source, filter);
        }
    }
}
