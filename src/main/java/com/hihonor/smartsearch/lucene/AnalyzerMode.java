package com.hihonor.smartsearch.lucene;

/**
 * Analyzer mode
 *
 */
public enum AnalyzerMode {
    /**
     * INDEX : index mode
     */
    INDEX,
    /**
     * SEARCH : search mode
     */
    SEARCH
}
