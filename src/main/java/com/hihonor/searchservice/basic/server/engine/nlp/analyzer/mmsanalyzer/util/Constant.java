/*
 * Shared constants for the analyzer: dictionary sizes and resource paths, match modes, char ranges
 * used by CharUtil, and the sentinel offsets that Hit and DictionaryUtils use to mark prefix
 * matches and misses.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Hit;

/**
 * 定义分词器中一些常量数据。
 */
public interface Constant {

    /**
     * Negative offsets mark non-matches because Hit.isHit is true only for offsets of zero or
     * more. Here -1 means an entry starts with the searched text and -2 means nothing matches.
     */
    int EXIST_START_WORD_INDEX = -1;

    int NOT_EXIST_INDEX = -2;

    /**
     * 字典长度
     */
    int DICTIONARY_SIZE = 732000;

    /**
     * 字典展示长度
     */
    int CACHE_LENGTH = 500;

    String DIC_CHARSET = "utf-8";

    /**
     * 最多词条的编码
     */
    int MOST_WORDS_MODE = 1;

    /**
     * 最长词条的编码
     */
    int LONGER_WORDS_MODE = 2;

    /**
     * 常量*
     */
    String SINGLETON = "singleton";

    int PRIME = 31;

    /**
     * 不存在的offset
     */
    int INVALID_OFFSET = -1;

    /**
     * 不存在的词汇
     */
    Hit NOT_EXIST = new Hit(NOT_EXIST_INDEX, null, null);

    /**
     * 字典默认存储目录
     */
    String SURNAME_DIC_DIR = "/analyzer/dics/surname.dic";

    String MEASURE_DIC_DIR = "/analyzer/dics/measure.dic";

    String PREPOSITION_DIC_DIR = "/analyzer/dics/preposition.dic";

    String FOUNDATION_DIC_DIR = "/analyzer/dics/foundation.dic";

    /**
     * 全角空格的char值
     */
    int DOUBLE_BYTE_SPACE = 12288;

    /**
     * 半角空格的char值
     */
    int HALF_BYTE_SPACE = 32;

    /**
     * ascii表中的可见字符的最小值，Ascii表一共包含128个字符。
     */
    int ASCII_MIN = 128;

    /**
     * ascii表中的可见字符的最大值，Ascii表一共包含128个字符。
     */
    int ASCII_MAX = 19968;

    /**
     * 全角转半角的计算常量
     */
    int DOUBLE_TO_HALF_SUB = 65248;

    /**
     * 全角字符区间的下界（不含）
     */
    int DOUBLE_BYTE_MIN = 65280;

    /**
     * 全角字符区间的上界（不含）
     */
    int DOUBLE_BYTE_MAX = 65375;

    char[] CHARACTER_PUNCTUATION = {
            '·', '×', '—', '‘', '’', '“', '”', '…', '、', '。',
            '《', '》', '『', '』', '【', '】', '！', '（', '）', '，',
            '：', '；', '？',
    };

    char[] CHARACTER_BOM = {
            '\uFEFF',
            '\uFFFE',
    };

    /**
     * 大写转小写的计算常量
     */
    int UP2LOWER_CASE = 32;
}
