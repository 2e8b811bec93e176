package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template;

/**
 * Category of a suspected error, carried by both MayBeErr and CorrectAns.
 */
public enum ErrorType {
    CONFUSION, // misused words, 混淆词
    WORD, // wrong word segmentation, 词语切分
    CHARERR, // specific character, 错字
    PROPER, // proper noun, 专有名词
}
