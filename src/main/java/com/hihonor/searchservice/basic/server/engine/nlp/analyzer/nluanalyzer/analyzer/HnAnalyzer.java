/*
 * Holds the two settings that every analyzer here shares: the pretreatment flag, which subclasses
 * pass to HnTokenizer so that segments run the Preprocessor, and an optional stop-word set, which
 * IndexAnalyzer and SearchAnalyzer apply through a StopFilter only when it is non-null and
 * non-empty.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;

/**
 * Word breaker generation base class
 */
public abstract class HnAnalyzer extends Analyzer {

    private static final String TAG = "HnAnalyzer";

    /**
     * Stop Word
     */
    protected CharArraySet stopWords = null;

    /**
     * pretreatment
     */
    protected boolean pretreatment = false;


    /**
     * Constructor
     */
    protected HnAnalyzer(boolean pretreatment) {
        this.pretreatment = pretreatment;
    }

    /**
     * Sets pretreatment through the other constructor first, then stores the stop words; a null
     * set means no filtering.
     */
    protected HnAnalyzer(CharArraySet stopWords, boolean pretreatment) {
        this(pretreatment);
        this.stopWords = stopWords;
    }

    public CharArraySet getStopWords() {
        return stopWords;
    }

    public void setStopWords(CharArraySet stopWords) {
        this.stopWords = stopWords;
    }

}
