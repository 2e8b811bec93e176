package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template;

/**
 * Span of one proposed correction; beginPos and endPos index the original query, with endPos
 * exclusive, so the span length is endPos - beginPos.
 */
public class CorrectAns {
    String correctWord;
    int beginPos;
    int endPos;
    ErrorType errorType;

    /**
     * construction method
     *
     * @param correctWord pre-processed input, in the fuzzy dictionary
     * @param beginPos the beginning of error word in the original query
     * @param endPos ending position, not included
     */
    public CorrectAns(String correctWord, int beginPos, int endPos, ErrorType errorType){
        this.correctWord = correctWord;
        this.beginPos = beginPos;
        this.endPos = endPos;
        this.errorType = errorType;
    }

    /**
     * Returns the replacement text for the span, not the erroneous text found there.
     */
    public String getCorrectWord(){
        return this.correctWord;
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
