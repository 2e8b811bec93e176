package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.HnTokenizer;

import org.apache.lucene.analysis.Tokenizer;

/**
 * Synonym word breaker。
 */
public class SynonymAnalyzer extends HnAnalyzer {

    /**
     * pattern.
     */
    private final int mode;

    /**
     * whether to output split word term。
     */
    private final boolean getAllWords;

    /**
     * Defaults to -1 when no domain is given; it is passed to SynonymSegment as the field.
     */
    private int domain = -1;


    /**
     * Instantiate generally
     *
     * @param mode        Pattern
     * @param getAllWords Whether to output split word term
     * @param pretreatment Whether to pre process
     */
    public SynonymAnalyzer(int mode, boolean getAllWords, boolean pretreatment) {
        super(pretreatment);
        this.mode = mode;
        this.getAllWords = getAllWords;

    }

    /**
     * Constructor with sales field
     *
     * @param mode        pattern
     * @param getAllWords Whether to output split word term
     * @param domain      Item belongs to the field
     * @param pretreatment  Need pre process or not
     */
    public SynonymAnalyzer(int mode, boolean getAllWords, int domain, boolean pretreatment) {
        this(mode, getAllWords, pretreatment);
        this.domain = domain;
    }

    /**
     * Pattern getter method.
     *
     * @return int.
     */
    public int getMode() {
        return mode;
    }

    public boolean isGetAllWords() {
        return getAllWords;
    }

    public void setDomain(int domain) {
        this.domain = domain;
    }

    /**
     * Create components。
     */
    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        // No stop filter here; the tokenizer alone decides output, including whether split words
        // are kept.
        final Tokenizer source = new HnTokenizer(this.mode, this.getAllWords, this.domain, pretreatment);
        return new TokenStreamComponents(source);
    }
}
