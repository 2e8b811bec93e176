/*
 * Forwards every collected document and bucket unchanged to a wrapped leaf collector. The scorer
 * goes both to that collector and to the values object when it is ScorerAware.
 */
package com.hihonor.smartsearch.search.aggreate;

import java.io.IOException;

import org.apache.lucene.search.Scorable;

/**
 * Leaf bucket collector base
 */
public class LeafBucketCollectorBase extends LeafBucketCollector {
    private final LeafBucketCollector sub;
    private final ScorerAware values;

    public LeafBucketCollectorBase(LeafBucketCollector sub, Object values) {
        this.sub = sub;
        // Values that are not ScorerAware are stored as null, so setScorer skips them.
        if (values instanceof ScorerAware) {
            this.values = (ScorerAware) values;
        } else {
            this.values = null;
        }
    }

    @Override
    public void setScorer(Scorable scorer) throws IOException {
        sub.setScorer(scorer);
        if (values != null) {
            values.setScorer(scorer);
        }
    }

    @Override
    public void collect(int doc, long bucket) throws IOException {
        sub.collect(doc, bucket);
    }
}
