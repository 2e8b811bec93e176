/*
 * Builds a chain that splits text with StandardTokenizer, lowercases each token and hands the
 * result to CharFilter as the last stage.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * 英文分词器
 *
 */
public class StandardLetterAnalyzer extends Analyzer {

    @Override
    protected Analyzer.TokenStreamComponents createComponents(String fieldName) {
        Tokenizer tokenizer = new StandardTokenizer();
        TokenStream filter = new LowerCaseFilter(tokenizer);
        CharFilter charFilter = new CharFilter(filter);
        // The reader hook only feeds the tokenizer; the filters above it get the new text through
        // the tokenizer.
        return new TokenStreamComponents(tokenizer::setReader, charFilter);
    }
}
