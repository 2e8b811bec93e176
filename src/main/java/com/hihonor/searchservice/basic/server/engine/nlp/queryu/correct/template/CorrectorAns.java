package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template;

/** class for combining correction answer & correct score */
public class CorrectorAns {
    /**
     * Pairs a raw query with its corrected form, optionally tagged with the changed span.
     */
    String rawQuery;
    String correctQuery;
    float correctScore;
    int beginPos;
    int endPos;
    boolean isCorrected;

    /**
     * construction method with both raw query and correction answer
     *
     * @param rawQuery raw query
     * @param correctQuery input preprocessed query
     */
    public CorrectorAns(String rawQuery, String correctQuery) {
        // Marks the answer as not corrected, with an empty span of 0 to 0 and a score of 0.
        this(rawQuery, correctQuery, 0, 0, false);
    }

    public CorrectorAns(String rawQuery, String correctQuery, boolean isCorrected) {
        // The span defaults to 0 to 0 here too, so callers cannot tell where the change was made.
        this(rawQuery, correctQuery, 0, 0, isCorrected);
    }
    /**
     * construction method with all params
     *
     * @param rawQuery raw query
     * @param correctQuery input preprocessed query
     */
    public CorrectorAns(
            String rawQuery, String correctQuery, int beginPos, int endPos, boolean isCorrected) {
        // correctScore is not set by any constructor; it stays 0 until setCorrectScore is called.
        this.rawQuery = rawQuery;
        this.correctQuery = correctQuery;
        this.beginPos = beginPos;
        this.endPos = endPos;
        this.isCorrected = isCorrected;
    }

    public String getRawQuery() {
        return rawQuery;
    }

    public String getCorrectQuery() {
        return correctQuery;
    }

    public float getCorrectScore() {
        return correctScore;
    }

    public void setRawQuery(String rawQuery) {
        this.rawQuery = rawQuery;
    }

    public void setCorrectQuery(String correctQuery) {
        this.correctQuery = correctQuery;
    }

    public void setCorrectScore(float correctScore) {
        this.correctScore = correctScore;
    }

}
