/*
 * Fallback for analyzer names that the base factory does not handle itself: whitespace tokenizing
 * for "whiteSpaceAnalyzer", Lucene's StandardAnalyzer for any other name, regardless of mode and
 * index support.
 */
package com.hihonor.smartsearch.lucene;

import com.hihonor.smartsearch.dev.index.IndexForm;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * default analyzer factory
 *
 */
public class DefaultAnalyzerFactory extends AnalyzerFactory {

    @Override
    public Analyzer internalGetAnalyzer(String name, AnalyzerMode mode, IndexForm.IndexSupport indexSupport) {
        if (name.equals("whiteSpaceAnalyzer")) {
            return new WhitespaceAnalyzer();
        }
        return new StandardAnalyzer();
    }
}
