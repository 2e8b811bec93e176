package com.hihonor.smartsearch.dev.index;

/**
 * Analyzer class types.
 */
public interface AnalyzerType {
    /**
     * normal analyzer.
     */
    String NORMAL_ANALYZER = "normalAnalyzer";
    /**
     * number analyzer. only number.
     */
    String NUMBER_ANALYZER = "numberAnalyzer";
    /**
     * standard analyzer. this set default lucene standard analyzer.
     */
    String STANDARD_ANALYZER = "standardAnalyzer";
    /**
     * white space analyzer. lucene white space analyzer.
     */
    String WHITE_SPACE_ANALYZER = "whiteSpaceAnalyzer";
    /**
     * empty analyzer.
     */
    String EMPTY_ANALYZER = "emptyAnalyzer";
    /**
     * index mode normal analyzer.
     */
    String INDEX_MODE_NORMAL_ANALYZER = "indexModeNormalAnalyzer";
    /**
     * two-gram analyzer, return sort of 2 chinese character.
     */
    String TWO_GRAM_ANALYZER = "twoGramAnalyzer";
}
