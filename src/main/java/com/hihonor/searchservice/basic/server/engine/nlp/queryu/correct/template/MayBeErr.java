package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template;

/**
 * Span of a suspected error before correction; endPos is exclusive and both positions index the
 * original query.
 */
public class MayBeErr {
    String errorWord;
    int beginPos;
    int endPos;
    ErrorType errorType;

    /**
     * construction method
     *
     * @param errorWord input preprocessed query
     * @param beginPos the beginning of error word in the original query
     * @param endPos ending position, not included
     */
    public MayBeErr(String errorWord, int beginPos, int endPos, ErrorType errorType){
        this.errorWord = errorWord;
        this.beginPos = beginPos;
        this.endPos = endPos;
        this.errorType = errorType;
    }

    /**
     * Returns the suspected wrong text at the span, which CorrectAns may later replace.
     */
    public String getErrorWord(){
        return this.errorWord;
    }
    public int getBeginPos(){
        return this.beginPos;
    }
    public int getEndPos(){
        return this.endPos;
    }
    public ErrorType getErrorType(){
        return this.errorType;
    }
}
