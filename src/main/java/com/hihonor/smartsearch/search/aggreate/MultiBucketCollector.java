/*
 * Runs several bucket collectors as one. Lifecycle calls, searcher and weight are passed to each
 * child in order. For each leaf, children that end collection or return a no-op collector are
 * dropped. The rest are joined into one leaf collector that hands every document and bucket to
 * each of them. wrap drops null entries and returns a lone remaining collector unwrapped.
 */
package com.hihonor.smartsearch.search.aggreate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.CollectionTerminatedException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Weight;

/**
 * Several bucket collectors run as one.
 */
public class MultiBucketCollector extends BucketCollector {
    /**
     * When true, a leaf where no child wants documents throws CollectionTerminatedException
     * instead of returning a no-op collector.
     */
    private final boolean terminateIfNoop;

    private final BucketCollector[] collectors;

    private MultiBucketCollector(boolean terminateIfNoop, BucketCollector... collectors) {
        this.terminateIfNoop = terminateIfNoop;
        this.collectors = collectors;
    }

    /**
     * Wraps the collectors; a single one is returned as is.
     *
     * @param terminateIfNoop stop collecting a leaf when every collector has nothing to do there
     * @param collectors collectors
     * @return one collector
     */
    public static BucketCollector wrap(boolean terminateIfNoop, Iterable<? extends BucketCollector> collectors) {
        // Nulls are skipped, so wrapping [a, null] returns a itself; an empty or all-null input
        // still gives a wrapper with no children.
        List<BucketCollector> list = new ArrayList<>();
        for (BucketCollector collector : collectors) {
            if (collector != null) {
                list.add(collector);
            }
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        return new MultiBucketCollector(terminateIfNoop, list.toArray(new BucketCollector[0]));
    }

    @Override
    public void preCollection() throws IOException {
        for (BucketCollector collector : collectors) {
            collector.preCollection();
        }
    }

    @Override
    public void postCollection() throws IOException {
        for (BucketCollector collector : collectors) {
            collector.postCollection();
        }
    }

    @Override
    public void setSearcher(IndexSearcher searcher) {
        for (BucketCollector collector : collectors) {
            collector.setSearcher(searcher);
        }
    }

    @Override
    public void setWeight(Weight weight) {
        for (BucketCollector collector : collectors) {
            collector.setWeight(weight);
        }
    }

    @Override
    public ScoreMode scoreMode() {
        // Equal modes from all children give that mode, any mismatch gives COMPLETE, and no
        // children give COMPLETE_NO_SCORES.
        ScoreMode scoreMode = null;
        for (BucketCollector collector : collectors) {
            if (scoreMode == null) {
                scoreMode = collector.scoreMode();
            } else if (scoreMode != collector.scoreMode()) {
                return ScoreMode.COMPLETE;
            }
        }
        return scoreMode == null ? ScoreMode.COMPLETE_NO_SCORES : scoreMode;
    }

    @Override
    public LeafBucketCollector getLeafCollector(LeafReaderContext ctx) throws IOException {
        List<LeafBucketCollector> leafCollectors = new ArrayList<>();
        for (BucketCollector collector : collectors) {
            LeafBucketCollector leafCollector;
            try {
                // A child that ends collection on this leaf is left out for this leaf only, and
                // the others still collect.
                leafCollector = collector.getLeafCollector(ctx);
            } catch (CollectionTerminatedException e) {
                continue;
            }
            // No-op leaf collectors are left out, so they are not called for each document.
            if (!leafCollector.isNoop()) {
                leafCollectors.add(leafCollector);
            }
        }
        if (leafCollectors.isEmpty()) {
            // Throwing here tells the caller to skip the whole leaf, because no child needs any of
            // its documents.
            if (terminateIfNoop) {
                throw new CollectionTerminatedException();
            }
            return LeafBucketCollector.NO_OP_COLLECTOR;
        }
        // A lone leaf collector is returned as it is, which saves the fan-out loop on every
        // document.
        if (leafCollectors.size() == 1) {
            return leafCollectors.get(0);
        }
        LeafBucketCollector[] leaves = leafCollectors.toArray(new LeafBucketCollector[0]);
        // Each document and bucket goes to the remaining leaf collectors in the order of the
        // children.
        return new LeafBucketCollector() {
            @Override
            public void setScorer(Scorable scorer) throws IOException {
                for (LeafBucketCollector leaf : leaves) {
                    leaf.setScorer(scorer);
                }
            }

            @Override
            public void collect(int doc, long bucket) throws IOException {
                for (LeafBucketCollector leaf : leaves) {
                    leaf.collect(doc, bucket);
                }
            }
        };
    }
}
