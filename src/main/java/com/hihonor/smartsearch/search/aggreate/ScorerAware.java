package com.hihonor.smartsearch.search.aggreate;

import java.io.IOException;

import org.apache.lucene.search.Scorable;

/**
 * Values that need the scorer of the documents being collected.
 */
public interface ScorerAware {
    /**
     * Sets the scorer of the current leaf.
     *
     * @param scorer scorer
     * @throws IOException io exception
     */
    void setScorer(Scorable scorer) throws IOException;
}
