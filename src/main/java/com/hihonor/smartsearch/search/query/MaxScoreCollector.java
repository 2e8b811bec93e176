package com.hihonor.smartsearch.search.query;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.SimpleCollector;

/**
 * Keeps the best score of the collected documents, for field-sorted results that do not score.
 */
public class MaxScoreCollector extends SimpleCollector {
    private Scorable scorer;

    /**
     * Starts below every real score, so the first collected score always replaces it in Math.max.
     */
    private float maxScore = Float.NEGATIVE_INFINITY;

    private boolean hasHits = false;

    @Override
    public void setScorer(Scorable scorer) {
        this.scorer = scorer;
    }

    @Override
    public ScoreMode scoreMode() {
        // COMPLETE makes the searcher compute scores even when the top-docs collector sorts by
        // field and needs none.
        return ScoreMode.COMPLETE;
    }

    @Override
    protected void doSetNextReader(LeafReaderContext context) {
    }

    @Override
    public void collect(int doc) throws IOException {
        hasHits = true;
        maxScore = Math.max(maxScore, scorer.score());
    }

    /**
     * The best score, NaN when nothing was collected.
     *
     * @return max score
     */
    public float getMaxScore() {
        // hasHits tells "nothing collected" apart from a maximum that stayed at negative infinity.
        return hasHits ? maxScore : Float.NaN;
    }
}
