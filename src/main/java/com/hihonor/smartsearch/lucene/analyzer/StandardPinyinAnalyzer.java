/*
 * Turns text into pinyin tokens by stacking filters on a StandardTokenizer. Tokens are lowercased,
 * passed through the preprocessing, ideographic-space and character-number stages, and stripped of
 * stop words. They can then be split by PinyinBreakFilter and are finally expanded by
 * SinglePinyinFilter into full readings or initials. Every constructor funnels into the
 * four-argument one, which passes both word sets to the superclass. The defaults are no stop
 * words, the PINYIN list as the word set, and the break stage switched on.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * 拼音分词器
 *
 */
public class StandardPinyinAnalyzer extends StandardAnalyzerEx {
    /**
     * 是否对输出拼音进行首字母处理
     */
    private final boolean pinYinInitial;

    /**
     * 是否拆分拼音和数字部分
     */
    private final boolean pinYinBreak;

    /**
     * 拼音分词构造函数
     *
     * @param stopWords        停用词集合
     * @param pinyinWords      拼音单字集合
     * @param pyInitial        是否对输出拼音进行首字母处理
     * @param pyBreak          是否拆分拼音和数字部分
     */
    public StandardPinyinAnalyzer(CharArraySet stopWords, CharArraySet pinyinWords,
        boolean pyInitial, boolean pyBreak) {
        super(stopWords, pinyinWords);
        this.pinYinInitial = pyInitial;
        this.pinYinBreak = pyBreak;
    }

    /**
     * 拼音分词构造函数
     *
     * @param stopWords        停用词集合
     * @param pinyinWords      拼音单字集合
     * @param pyInitial        是否对输出拼音进行首字母处理
     */
    public StandardPinyinAnalyzer(CharArraySet stopWords, CharArraySet pinyinWords,
        boolean pyInitial) {
        // The three-argument form always turns the break stage on.
        this(stopWords, pinyinWords, pyInitial, true);
    }

    /**
     * 拼音分词构造函数--生成普通拼音
     */
    public StandardPinyinAnalyzer() {
        // Defaults to an empty stop set and a word set built from PINYIN with case ignored, the
        // true flag of CharArraySet.
        this(CharArraySet.EMPTY_SET, new CharArraySet(Arrays.asList(PINYIN), true), false);
    }

    /**
     * 拼音分词构造函数
     *
     * @param pyInitial 是否对输出拼音进行首字母处理
     */
    public StandardPinyinAnalyzer(boolean pyInitial) {
        this(CharArraySet.EMPTY_SET, new CharArraySet(Arrays.asList(PINYIN), true), pyInitial);
    }

    /**
     * 拼音分词构造函数
     *
     * @param pyInitial 是否对输出拼音进行首字母处理
     * @param pyBreak   是否拆分拼音和数字部分
     */
    public StandardPinyinAnalyzer(boolean pyInitial, boolean pyBreak) {
        this(CharArraySet.EMPTY_SET, new CharArraySet(Arrays.asList(PINYIN), true), pyInitial,
            pyBreak);
    }

    /**
     * 拼音分词构造函数
     *
     * @param stopWords        停用词读取流
     * @param pinyinWords      拼音单字读取流
     * @param pyInitial        是否对输出拼音进行首字母处理
     * @throws IOException IOException
     */
    public StandardPinyinAnalyzer(Reader stopWords, Reader pinyinWords,
        boolean pyInitial) throws IOException {
        // Both readers are turned into sets by loadStopwordSet, and an IOException from reading
        // either one propagates.
        this(loadStopwordSet(stopWords), loadStopwordSet(pinyinWords), pyInitial);
    }

    @Override
    protected Analyzer.TokenStreamComponents createComponents(String fieldName) {
        final StandardTokenizer tokenizer = new StandardTokenizer();
        // 设置分词支持的最大长度
        tokenizer.setMaxTokenLength(maxTokenLength);
        TokenStream filter = new LowerCaseFilter(tokenizer);
        filter = new PreprocessFilter(filter);
        filter = new IdeographicSpaceFilter(filter);
        // Stop words are compared against terms that are already lowercased.
        filter = new StopFilter(filter, stopwords);
        filter = new CharacterNumberFilter(filter);
        // 根据字符串拼音处理方式选择过滤器
        filter = pinYinBreak ? new PinyinBreakFilter(filter) : filter;
        filter = new SinglePinyinFilter(filter, pinYinInitial);
        return new TokenStreamComponents(reader -> {
            // maxTokenLength is read again on each new reader, so a change made after the chain
            // was built applies the next time it is reused.
            tokenizer.setMaxTokenLength(maxTokenLength);
            tokenizer.setReader(reader);
        }, filter);
    }
}
