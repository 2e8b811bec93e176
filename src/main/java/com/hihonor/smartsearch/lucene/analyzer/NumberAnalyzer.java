/*
 * Analyzer that chains StandardTokenizer, CharFilter to split terms into single chars, and a
 * StopFilter that drops '-', '+' and '#'. Only the tokenizer is given the reader.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.util.Arrays;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * 将词元拆分为单个字符，并过滤 -、+、# 符号
 */
public class NumberAnalyzer extends Analyzer {

    @Override
    protected TokenStreamComponents createComponents(final String field) {
        StandardTokenizer tokenizer = new StandardTokenizer();
        TokenStream stream = new CharFilter(tokenizer);
        // ignoreCase is false, so only exact matches are removed.
        stream = new StopFilter(stream, new CharArraySet(Arrays.asList("-", "+", "#"), false));
        return new TokenStreamComponents(tokenizer::setReader, stream);
    }
}
