package com.hihonor.smartsearch.utils;

import org.apache.lucene.search.TopDocs;

/**
 * Top docs together with the best score among all matched docs.
 */
public class TopDocsAndMaxScore {
    public final TopDocs topDocs;

    /**
     * Not final, unlike topDocs, so the best score can be replaced after construction.
     */
    public float maxScore;

    public TopDocsAndMaxScore(TopDocs topDocs, float maxScore) {
        this.topDocs = topDocs;
        this.maxScore = maxScore;
    }
}
