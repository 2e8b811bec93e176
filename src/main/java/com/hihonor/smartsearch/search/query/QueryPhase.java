/*
 * Runs one search request through its phases. It first tries the cache. On a miss it preprocesses
 * the query and aggregations, then runs a collector-driven search over every sub-searcher in
 * parallel, an optional rescore with a second pass, aggregation and a cache save. Fetch runs in
 * both branches. The recorder times each step, and the timings and execution vars are written into
 * the query result builder. All per-index searches share one list of collector contexts, and a
 * reader exit becomes a timeout flag plus TimeExceededException.
 */
package com.hihonor.smartsearch.search.query;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.logger.TracedScheduledThreadPoolExecutor;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.dev.util.TimeRecorder;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.lucene.query.TwoPhaseQuery;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.aggreate.AggregationExecutionException;
import com.hihonor.smartsearch.search.aggreate.AggregationPhase;
import com.hihonor.smartsearch.search.fetch.FetchPhase;
import com.hihonor.smartsearch.search.fetch.FetchPhaseExecutionException;
import com.hihonor.smartsearch.search.rescore.RescorePhase;
import com.hihonor.smartsearch.search.rescore.RescorePhaseExecutionException;
import com.hihonor.smartsearch.utils.NamedThreadFactory;
import com.hihonor.smartsearch.utils.TaskUtil;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.lucene.index.ExitableDirectoryReader;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.CollectorManager;
import org.apache.lucene.search.ContextIndexSearcher;
import org.apache.lucene.search.Query;

public class QueryPhase {
    public static final String CACHE_RECALL = "isCache";
    private static final String TAG = "SearchEngine";
    /**
     * Static, so one pool of twice the available processors serves every request that goes through
     * this class.
     */
    private static final ExecutorService PARALLEL_EXECUTOR = new TracedScheduledThreadPoolExecutor(
        Runtime.getRuntime().availableProcessors() * 2, new NamedThreadFactory("search engine"));

    /**
     * Runs the query, rescore, aggregation and fetch phases, skipping to fetch on a cache hit.
     * @param context SearchContext
     * @throws QueryPhaseExecutionException QueryPhaseExecutionException
     * @throws RescorePhaseExecutionException RescorePhaseExecutionException
     * @throws AggregationExecutionException AggregationExecutionException
     * @throws FetchPhaseExecutionException FetchPhaseExecutionException
     */
    public static void execute(SearchContext context)
        throws QueryPhaseExecutionException, RescorePhaseExecutionException, AggregationExecutionException,
        FetchPhaseExecutionException {
        DSLog.dt(TAG, () -> "search request:" + context.searchRequest().toJson());
        TimeRecorder recorder = context.recorder();
        // On a hit the query, rescore and aggregation steps are skipped; the CACHE_RECALL var
        // marks this and reaches the result through executionVars below.
        boolean isCache = recorder.recordMillis(() -> CachePhase.execute(context), "loadCache");
        if (isCache) {
            context.searchExecutionContext().getVars().put(CACHE_RECALL, true);
        } else {
            recorder.recordMillis(context::preProcess, "query preProcess");
            recorder.recordMillis(() -> {
                AggregationPhase.preProcess(context);
            }, "agg preProcess");
            // executeInternal reports whether the top-docs collection wants a rescore. Only then
            // does rescore run, followed by executeTwoPhase, which runs the query collectors held
            // back from the first search.
            boolean shouldRescore = recorder.recordMillis(() -> executeInternal(context), "executeInternal");
            if (shouldRescore) {
                recorder.recordMillis(() -> RescorePhase.execute(context), "rescore");
                recorder.recordMillis(() -> executeTwoPhase(context), "executeTwoPhase");
            }
            recorder.recordMillis(() -> AggregationPhase.execute(context), "agg");
            recorder.recordMillis(() -> CachePhase.saveCache(context), "saveCache");
        }
        // Fetch follows either branch, so cached and freshly searched results are both fetched the
        // same way.
        recorder.recordMillis(() -> FetchPhase.execute(context), "fetch");
        // Vars are copied only after every phase, so the cache flag and anything phases stored are
        // included.
        context.queryResult().executionVars(context.searchExecutionContext().getVars());
        Map<String, String> timeVars = new HashMap<>();
        // Each record's cost is stored as a string under its name; a name recorded twice keeps
        // only the later cost, since HashMap.put overwrites.
        recorder.getRecords().forEach(record -> timeVars.put(record.getName(), String.valueOf(record.getCost())));
        context.queryResult().executionVars("timeRecord", timeVars);
        recorder.printLog();
    }

    static boolean executeInternal(SearchContext context) throws QueryPhaseExecutionException {
        SearchResponse.Builder builder = context.queryResult();
        boolean hasFilterCollector = false;
        // Reset here; only the reader-exit catch in searchWithCollector sets it back to true.
        builder.timeOut(false);
        try {
            builder.from(context.from());
            builder.size(context.size());
            DSLog.dt(TAG, "query: %s", context.query());
            LinkedList<QueryCollectorContext> collectorContexts = new LinkedList<>();
            // With rescore configured, the query collectors are left out of the main search and
            // run later in executeTwoPhase over the hits that are already in the result.
            if (!context.hasRescore()) {
                collectorContexts.add(QueryCollectorContext
                    .createMultiCollectorSupplierContext(context.queryCollectors().values()));
            }
            if (context.explain()) {
                collectorContexts.add(QueryCollectorContext.createExplainCollectorContext(context));
            }
            // Both the post filter and the minimum score set hasFilterCollector, which is passed
            // on when the top-docs context is created.
            if (context.postFilter() != null) {
                collectorContexts.add(QueryCollectorContext.createFilteredCollectorContext(context.postFilter()));
                hasFilterCollector = true;
            }
            if (context.minimumScore() != null) {
                collectorContexts
                    .add(QueryCollectorContext.createMinScoreCollectorContext(context.minimumScore().floatValue()));
                hasFilterCollector = true;
            }

            return searchWithCollector(context, collectorContexts, hasFilterCollector);
        } catch (TimeExceededException e) {
            throw e;
        } catch (Exception e) {
            throw new QueryPhaseExecutionException("Failed to execute main query", e);
        }
    }

    private static boolean searchWithCollector(SearchContext context, LinkedList<QueryCollectorContext>
        collectorContexts, boolean hasFilterCollector) throws IOException {
        TopDocsCollectorContext topDocsContext = TopDocsCollectorContext
            .createTopDocsCollectorContext(context, hasFilterCollector);
        // The top-docs context goes to the head of the list, so it leads the collector chain and
        // is post-processed first; its shouldRescore decides the return value.
        collectorContexts.addFirst(topDocsContext);
        SearchResponse.Builder builder = context.queryResult();
        try {
            parallelSearch(context, collectorContexts);
        } catch (ExitableDirectoryReader.ExitingReaderException e) {
            builder.timeOut(true);
            throw new TimeExceededException("Query Phase", e);
        }
        // Post-processing waits until every sub-search has finished, and each context writes its
        // results into the shared builder.
        for (QueryCollectorContext collectorContext: collectorContexts) {
            collectorContext.postProcess(builder);
        }
        return topDocsContext.shouldRescore();
    }

    static void executeTwoPhase(SearchContext context) throws QueryPhaseExecutionException {
        try {
            // Nothing to collect means the second pass is skipped entirely.
            if (context.queryCollectors().isEmpty()) {
                return;
            }
            LinkedList<QueryCollectorContext> queryCollectorContexts = new LinkedList<>();
            queryCollectorContexts.add(
                QueryCollectorContext.createMultiCollectorSupplierContext(context.queryCollectors().values()));
            try {
                // The second pass searches only the hits already in the result, and the query is
                // kept on the context.
                TwoPhaseQuery query = new TwoPhaseQuery(context.queryResult().hits());
                context.twoPhaseQuery(query);
                parallelSearch(context.searcher(), query, queryCollectorContexts);
            } catch (ExitableDirectoryReader.ExitingReaderException e) {
                context.queryResult().timeOut(true);
                throw new TimeExceededException("Query Two Phase", e);
            }
            for (QueryCollectorContext collectorContext: queryCollectorContexts) {
                collectorContext.postProcess(context.queryResult());
            }
        } catch (Exception e) {
            throw new QueryPhaseExecutionException("Failed to execute two phase query", e);
        }
    }

    /**
     * One task is submitted per sub-searcher, keyed by index name. Each task rewrites the query
     * for its own index and searches with the shared collector contexts. IOException is rethrown
     * as RuntimeException because the lambda cannot throw checked exceptions.
     */
    static void parallelSearch(SearchContext context,  LinkedList<QueryCollectorContext> collectorContexts)
        throws IOException {
        TaskUtil.invokeAll(PARALLEL_EXECUTOR, context.subSearchers().entrySet(), entry -> {
            ContextIndexSearcher searcher = entry.getValue();
            String indexName = entry.getKey();
            try {
                Query indexQuery = TimeTracker.ofDMillis(() ->
                    context.rewrittenQuery(indexName), "SearchEngine", "rewrite " + indexName);
                DSLog.dt(TAG, "rewrite %s query: %s", indexName, indexQuery);
                parallelSearch(searcher, indexQuery, collectorContexts);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    static void parallelSearch(ContextIndexSearcher searcher, Query query,
                                LinkedList<QueryCollectorContext> collectorContexts) throws IOException {
        // newCollector builds a collector from the shared contexts for each slice. reduce returns
        // null because results leave through the contexts' postProcess rather than through the
        // manager.
        searcher.search(query, new CollectorManager<Collector, Object>() {
            @Override
            public Collector newCollector() throws IOException {
                return QueryCollectorContext.createQueryCollector(collectorContexts, searcher, query);
            }

            @Override
            public Object reduce(Collection<Collector> collectors) throws IOException {
                return null;
            }
        });
    }
}
