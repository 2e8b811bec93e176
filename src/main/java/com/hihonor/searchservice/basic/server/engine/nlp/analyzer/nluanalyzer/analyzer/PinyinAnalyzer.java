/*
 * Analyzer that segments text and then expands the tokens into pinyin forms through
 * MultiPinyinTokenFilter, configured by a PinyinIndexType. The three-argument constructor leaves
 * containsSynonym false, so HnTokenizer is built by segmentation mode with keepPreFix on. The
 * constructors taking getAllWords set containsSynonym true, which switches to the synonym
 * tokenizer using mode, getAllWords and domain. domain starts at -1 and is read only when
 * components are created, so setDomain affects later components only.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.HnTokenizer;
import com.hihonor.smartsearch.lucene.pinyin.MultiPinyinTokenFilter;
import com.hihonor.smartsearch.lucene.pinyin.PinyinIndexType;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;

/**
 * Pinyin word breaker
 */
public final class PinyinAnalyzer extends HnAnalyzer {

    /**
     * pattern
     */

    private final int mode;
    /**
     * Set true only by the constructors taking getAllWords; it selects the SynonymSegment path in
     * createComponents.
     */
    private boolean containsSynonym = false;
    /**
     * Whether to output split word term
     */
    private boolean getAllWords;
    /**
     * Industry type
     */
    private int domain = -1;
    private PinyinIndexType pinyinIndexType;

    public int getMode() {
        return mode;
    }

    /**
     * Constructor function。
     * Aggregate complete Pinyin。
     * Non synonymous。
     */
    public PinyinAnalyzer(int mode, PinyinIndexType pinyinIndexType, boolean pretreatment) {
        super(pretreatment);
        this.mode = mode;
        this.pinyinIndexType = pinyinIndexType;
    }

    public boolean isGetAllWords() {
        return getAllWords;
    }

    public void setDomain(int domain) {
        this.domain = domain;
    }

    public int getDomain() {
        return domain;
    }

    /**
     * Constructor function。
     * Aggregate complete Pinyin。
     * Service as Synonymous。
     */
    public PinyinAnalyzer(int mode, boolean getAllWords, PinyinIndexType pinyinIndexType, boolean pretreatment) {
        this(mode, pinyinIndexType, pretreatment);
        this.containsSynonym = true;
        this.getAllWords = getAllWords;
    }

    /**
     * Constructor with sales field
     */
    public PinyinAnalyzer(int mode, boolean getAllWords, int domain, PinyinIndexType pinyinIndexType, boolean pretreatment) {
        this(mode, getAllWords, pinyinIndexType, pretreatment);
        this.domain = domain;
    }

    /**
     * Generate pinyin component
     */
    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        Tokenizer source;
        if (containsSynonym) {
            source = new HnTokenizer(this.mode, this.getAllWords, this.domain, pretreatment);
        } else {
            // With mode 1 this keeps up to the first 10 characters of the stream as an extra
            // token; the other modes ignore the flag.
            source = new HnTokenizer(this.mode, pretreatment, true);
        }
        // The pinyin filter consumes the segmented tokens, so the chosen segmentation fixes which
        // terms get pinyin forms.
        TokenStream filter = new MultiPinyinTokenFilter(source, pinyinIndexType);
        return new TokenStreamComponents(source, filter);
    }
}
