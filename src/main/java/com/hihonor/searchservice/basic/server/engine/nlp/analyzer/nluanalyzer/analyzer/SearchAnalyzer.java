/*
 * Analyzer for search-time segmentation: mode 0 makes HnTokenizer use a SearchSegment, which
 * merges industry tokens into the general segmentation. Stop words filter the output only when a
 * non-null, non-empty set was given.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.HnTokenizer;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;

/**
 * Search word segmenter
 */
public class SearchAnalyzer extends HnAnalyzer {

    /**
     * Constructor function
     */

    public SearchAnalyzer(boolean pretreatment) {
        super(pretreatment);
    }

    public SearchAnalyzer(CharArraySet stopWords, boolean pretreatment) {
        super(stopWords, pretreatment);
    }

    /**
     * Non synonymous
     */
    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        // mode 0: search segmentation
        final Tokenizer source = new HnTokenizer(0, pretreatment);
        // An empty set is treated like null, so no StopFilter wraps the tokenizer and every
        // segmented token passes through.
        if (getStopWords() == null || getStopWords().isEmpty()) {
            return new TokenStreamComponents(source);
        } else {
            TokenStream filter = new StopFilter(source, stopWords);
            return new TokenStreamComponents(source, filter);
        }
    }
}
