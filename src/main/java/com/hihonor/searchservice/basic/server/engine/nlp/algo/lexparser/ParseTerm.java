/*
 * Records one matched span of a query: the category or wildcard element name, the matched text,
 * and half-open positions [startPos, endPos) in the original query, with length precomputed as
 * endPos - startPos.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.lexparser;

public class ParseTerm {

    private String name;
    private int startPos;
    private int endPos;
    private String term;
    private int length;

    public ParseTerm(String name, int startPos, int endPos, String term) {
        this.name = name;
        this.startPos = startPos;
        this.endPos = endPos;
        this.term = term;
        this.length = endPos - startPos;
    }

    public int length() {
        return length;
    }

    public int getEndPos() {
        return endPos;
    }

    public String getName() {
        return name;
    }

    public String getTerm() {
        return term;
    }

    public int getStartPos() {
        return startPos;
    }
}
