package com.hihonor.smartsearch.search.aggreate;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreMode;

/**
 * Base of aggregators: makes the sub-aggregators and feeds each leaf to them through the
 * collector the subclass returns.
 */
public abstract class AggregatorBase extends Aggregator {
    /**
     * The searcher whose reader the collected doc ids refer to; the search's own searcher until
     * the query phase sets the one it runs on.
     */
    protected IndexSearcher searcher;

    private final BucketCollector collectableSubAggregators;

    protected AggregatorBase(String name, AggregatorFactories factories, AggregationContext context,
                             Aggregator parent, Map<String, Object> metadata) throws IOException {
        // This searcher is used until the query phase calls setSearcher.
        this.searcher = context.searcher();
        // terminateIfNoop is false, so a leaf where no sub-aggregator has work does not stop this
        // aggregator collecting it. Null sub-aggregators are dropped, and a single one is used
        // directly.
        this.collectableSubAggregators = MultiBucketCollector.wrap(false,
                Arrays.asList(factories.createSubAggregators(this)));
    }

    @Override
    public void setSearcher(IndexSearcher searcher) {
        this.searcher = searcher;
        // Sub-aggregators must get the same searcher, because the doc ids they collect are
        // relative to its reader.
        collectableSubAggregators.setSearcher(searcher);
    }

    @Override
    public ScoreMode scoreMode() {
        // Scores are always requested, whatever this aggregator or its sub-aggregators need.
        return ScoreMode.COMPLETE;
    }

    @Override
    public final LeafBucketCollector getLeafCollector(LeafReaderContext ctx) throws IOException {
        // The hook runs before the sub-aggregators' leaf collectors are made, so per-leaf state is
        // ready first.
        preGetSubLeafCollectors(ctx);
        // This method is final so every subclass receives the sub-aggregators' collector for the
        // leaf.
        return getLeafCollector(ctx, collectableSubAggregators.getLeafCollector(ctx));
    }

    /**
     * Called for each leaf before the sub-aggregators' leaf collectors are made.
     *
     * @param ctx leaf
     * @throws IOException io exception
     */
    protected void preGetSubLeafCollectors(LeafReaderContext ctx) throws IOException {
    }

    /**
     * The collector of this aggregator for a leaf; it passes documents on to sub.
     *
     * @param ctx leaf
     * @param sub sub-aggregators' collector
     * @return collector
     * @throws IOException io exception
     */
    protected abstract LeafBucketCollector getLeafCollector(LeafReaderContext ctx, LeafBucketCollector sub)
            throws IOException;

    @Override
    public void preCollection() throws IOException {
        // Only forwards to the sub-aggregators; subclasses that override this must call super.
        collectableSubAggregators.preCollection();
    }

    @Override
    public void postCollection() throws IOException {
        collectableSubAggregators.postCollection();
    }
}
