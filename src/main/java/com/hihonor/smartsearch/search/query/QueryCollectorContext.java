package com.hihonor.smartsearch.search.query;

import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.aggreate.QueryCollector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.SubIndexReader;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.ContextIndexSearcher;
import org.apache.lucene.search.FilterCollector;
import org.apache.lucene.search.FilterLeafCollector;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.MultiCollector;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Weight;

/**
 * One part of the collector a query phase search runs with. The parts are chained in list order:
 * each one wraps or joins the collector built so far. A new chain is built for every searcher
 * (and slice) a search runs on; results are gathered by postProcess afterwards.
 */
public abstract class QueryCollectorContext {
    /**
     * Builds this part around the collector built so far.
     *
     * @param in collector built so far, null for the first part
     * @param searcher searcher the collector runs on
     * @param query query of that searcher
     * @return collector
     * @throws IOException io exception
     */
    protected abstract Collector create(Collector in, ContextIndexSearcher searcher, Query query) throws IOException;

    /**
     * Writes this part's results into the response, after all searchers are done.
     *
     * @param result response
     * @throws IOException io exception
     */
    public void postProcess(SearchResponse.Builder result) throws IOException {
    }

    /**
     * Chains the parts into one collector for a searcher.
     *
     * @param contexts parts in order
     * @param searcher searcher
     * @param query query of the searcher
     * @return collector
     * @throws IOException io exception
     */
    public static Collector createQueryCollector(List<QueryCollectorContext> contexts, ContextIndexSearcher searcher,
                                                 Query query) throws IOException {
        // Stays null for an empty list; the first part is always given null as its input.
        Collector collector = null;
        for (QueryCollectorContext context : contexts) {
            collector = context.create(collector, searcher, query);
        }
        return collector;
    }

    /**
     * Runs a fresh collector from each supplier (aggregations) next to the collector so far.
     *
     * @param suppliers collector suppliers
     * @return part
     */
    public static QueryCollectorContext createMultiCollectorSupplierContext(
            Collection<Supplier<QueryCollector>> suppliers) {
        // Copied once. Every searcher's chain then takes fresh collectors from the suppliers, so
        // no aggregation collector is shared between searchers or slices.
        List<Supplier<QueryCollector>> list = new ArrayList<>(suppliers);
        return new QueryCollectorContext() {
            @Override
            protected Collector create(Collector in, ContextIndexSearcher searcher, Query query) {
                List<Collector> collectors = new ArrayList<>();
                // in is null when this is the first part; MultiCollector.wrap skips null
                // collectors.
                collectors.add(in);
                for (Supplier<QueryCollector> supplier : list) {
                    QueryCollector collector = supplier.get();
                    // Set per collector, because each chain runs on its own searcher.
                    collector.setSearcher(searcher);
                    collectors.add(collector);
                }
                return MultiCollector.wrap(collectors);
            }
        };
    }

    /**
     * Records for every match which queries matched it, into the search's explanation cache.
     *
     * @param context search
     * @return part
     */
    public static QueryCollectorContext createExplainCollectorContext(SearchContext context) {
        // One slot per doc of the search's reader. Created once when the part is made, not per
        // chain, so every chain's ExplainCollector writes into the same array.
        @SuppressWarnings("unchecked")
        List<ExplainQuery>[] explanations = new List[context.searcher().getIndexReader().maxDoc()];
        context.explanationCache(explanations);
        return new QueryCollectorContext() {
            @Override
            protected Collector create(Collector in, ContextIndexSearcher searcher, Query query) {
                return MultiCollector.wrap(in, new ExplainCollector(searcher, explanations));
            }
        };
    }

    /**
     * Passes on only documents that match the post filter of the searcher's index; an index
     * without a filter is not filtered.
     *
     * @param postFilter filter per index
     * @return part
     */
    public static QueryCollectorContext createFilteredCollectorContext(Map<String, Query> postFilter) {
        return new QueryCollectorContext() {
            @Override
            protected Collector create(Collector in, ContextIndexSearcher searcher, Query query) throws IOException {
                Query filter = null;
                // Only a sub-index reader has an index name; any other reader gets no filter and
                // the chain is passed on unchanged.
                if (searcher.getIndexReader() instanceof SubIndexReader) {
                    filter = postFilter.get(((SubIndexReader) searcher.getIndexReader()).getIndexName());
                }
                if (filter == null) {
                    return in;
                }
                // Rewritten against this searcher and weighted without scores, since only whether
                // a doc matches counts.
                Weight weight = searcher.createWeight(searcher.rewrite(filter), ScoreMode.COMPLETE_NO_SCORES, 1f);
                return new FilteredCollector(in, weight);
            }
        };
    }

    /**
     * Passes on only documents scoring at least minScore.
     *
     * @param minScore lowest score
     * @return part
     */
    public static QueryCollectorContext createMinScoreCollectorContext(float minScore) {
        return new QueryCollectorContext() {
            @Override
            protected Collector create(Collector in, ContextIndexSearcher searcher, Query query) {
                return new FilterCollector(in) {
                    @Override
                    public LeafCollector getLeafCollector(LeafReaderContext context) throws IOException {
                        return new FilterLeafCollector(super.getLeafCollector(context)) {
                            private Scorable scorer;

                            @Override
                            public void setScorer(Scorable scorer) throws IOException {
                                this.scorer = scorer;
                                // Forwarded so the wrapped collector still gets scores.
                                super.setScorer(scorer);
                            }

                            @Override
                            public void collect(int doc) throws IOException {
                                // A NaN score fails this comparison, so such docs are dropped.
                                if (scorer.score() >= minScore) {
                                    // in here is the wrapped leaf collector field of
                                    // FilterLeafCollector, not the outer Collector.
                                    in.collect(doc);
                                }
                            }
                        };
                    }

                    @Override
                    public ScoreMode scoreMode() {
                        // Every doc needs a real score to compare with minScore, even when the
                        // wrapped collector would skip scoring.
                        return ScoreMode.COMPLETE;
                    }
                };
            }
        };
    }
}
