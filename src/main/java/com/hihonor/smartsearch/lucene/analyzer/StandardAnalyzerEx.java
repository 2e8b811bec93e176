package com.hihonor.smartsearch.lucene.analyzer;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Locale;
import java.util.TreeSet;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.StopwordAnalyzerBase;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * 标准分词器: the standard tokenizer (Chinese characters one by one, words of letters and digits
 * whole), normalized by the preprocess dictionaries, lowercased, without stop words. Subclasses
 * add pinyin filters; pinyinWords is the set of pinyin syllables they may use.
 */
public class StandardAnalyzerEx extends StopwordAnalyzerBase {
    /**
     * Every pinyin syllable (no tone), lower case.
     */
    public static final String[] PINYIN = allSyllables();

    /**
     * Longest token the tokenizer emits.
     */
    protected int maxTokenLength = StandardAnalyzer.DEFAULT_MAX_TOKEN_LENGTH;

    /**
     * Pinyin syllables the analyzer knows.
     */
    protected final CharArraySet pinyinWords;

    public StandardAnalyzerEx() {
        this(CharArraySet.EMPTY_SET, CharArraySet.EMPTY_SET);
    }

    public StandardAnalyzerEx(CharArraySet stopWords, CharArraySet pinyinWords) {
        super(stopWords);
        this.pinyinWords = pinyinWords;
    }

    /**
     * Runs once at class load and converts 20,902 characters (U+4E00..U+9FA5).
     */
    private static String[] allSyllables() {
        TreeSet<String> syllables = new TreeSet<>();
        // The TreeSet removes duplicate syllables and sorts them.
        for (char c = '\u4E00'; c <= '\u9FA5'; c++) {
            if (Pinyin.isChinese(c)) {
                syllables.add(Pinyin.toPinyin(c).toLowerCase(Locale.ROOT));
            }
        }
        return syllables.toArray(new String[0]);
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        final StandardTokenizer tokenizer = new StandardTokenizer();
        tokenizer.setMaxTokenLength(maxTokenLength);
        // Lowercasing runs first, so preprocessing and stop-word removal both see lower-case
        // tokens, and stop words must be listed in lower case.
        TokenStream filter = new LowerCaseFilter(tokenizer);
        filter = new PreprocessFilter(filter);
        filter = new StopFilter(filter, stopwords);
        return new TokenStreamComponents(reader -> {
            // Reapplied on each reuse, so a changed maxTokenLength also takes effect for cached
            // components.
            tokenizer.setMaxTokenLength(maxTokenLength);
            tokenizer.setReader(reader);
        }, filter);
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        // Normalization only lowercases; preprocessing and stop words are not applied here.
        return new LowerCaseFilter(in);
    }
}
