/*
 * Runs the fetch step after a query. It copies the top hits and every terms bucket's hits, keeping
 * only the requested page, then fills in stored fields, explanations and highlights on those
 * copies. execute(SearchContext) builds the pages, chooses sub-phases from the context and submits
 * one executor task per hit list, recursing into nested aggregations. It then waits on all
 * futures, cancels them on the first failure and turns timeouts, cancellation and other errors
 * into separate exceptions. The tasks share the same sub-phase instances and may run in parallel,
 * so those instances' caches are used from several threads.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.Buckets;
import com.hihonor.smartsearch.dev.response.aggregate.MultiBucketBase;
import com.hihonor.smartsearch.dev.response.aggregate.TermsAggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.utils.CanceledException;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.lucene.index.ExitableDirectoryReader;

/**
 * Fetch Phase负责执行hit doc信息的获取
 */
public class FetchPhase {
    private static String TAG = "FetchPhase";

    public FetchPhase() {
    }

    /**
     * Runs the sub-phases in the calling thread, and only on hits with no document or with the
     * EMPTY sentinel; unlike the asynchronous form, it keeps hits whose fetch failed.
     */
    public static void execute(List<HitDoc> hitDocs, List<FetchSubPhase> fetchSubPhases) throws FetchPhaseExecutionException {
        hitDocs.forEach(hitDoc -> {
            if (hitDoc.doc() == null || hitDoc.doc() == IndexData.EMPTY) {
                for (FetchSubPhase fetchSubPhase : fetchSubPhases) {
                    fetchSubPhase.process(hitDoc);
                }
            }
        });
    }

    /**
     * Submits one task that walks the list in order and runs every sub-phase on each hit. The
     * future is added to futures, and the caller must wait on it. The task removes hits through
     * the iterator, so the list must support remove and should not be read until the future
     * completes.
     */
    public static void execute(List<HitDoc> hitDocs,
                               List<FetchSubPhase> fetchSubPhases,
                               List<Future> futures) throws FetchPhaseExecutionException {
        Future future = ConfigSetup.getExecutor().submit(() -> {
            Iterator<HitDoc> iterator = hitDocs.iterator();
            while (iterator.hasNext()) {
                HitDoc hitDoc = iterator.next();
                for (FetchSubPhase fetchSubPhase : fetchSubPhases) {
                    fetchSubPhase.process(hitDoc);
                }
                // 丢弃取回失败的文档
                if (hitDoc.doc() == IndexData.EMPTY) {
                    // Removal comes after every sub-phase has run, so explanation and highlight
                    // still run on a hit whose fields failed to load before it is dropped.
                    iterator.remove();
                }
                if (hitDoc.explanation() != null) {
                    DSLog.dt(TAG, () -> String.format("docId:%s, explain: %s, hit field:%s, score:%s",
                            hitDoc.docId(),
                            hitDoc.explanation().getFromQueries(),
                            hitDoc.explanation().getFieldHitTermFlatten().keySet(),
                            hitDoc.score()));
                }
            }
        });
        futures.add(future);
    }

    public static void execute(SearchContext searchContext) throws FetchPhaseExecutionException {
        SearchResponse.Builder result = searchContext.queryResult();

        // The response records the requested window even when fewer hits are left after paging.
        searchContext.queryResult().from(searchContext.from());
        searchContext.queryResult().size(searchContext.size());

        // Keeps hits from index from up to from+size. Example: with 25 hits, from=10 and size=10
        // gives hits 10..19, and from=20 gives 20..24. When top hits are off, size becomes 0, end
        // is at most from, and the list is empty.
        result.hits(newHits(result.hits(), searchContext.from(), searchContext.topHits() ? searchContext.size() : 0));
        // hitCount is the size of the page, not the total number of matches.
        result.hitCount(result.hits().size());

        List<FetchSubPhase> fetchSubPhases = createFetchSubPhase(searchContext);
        List<Future> futures = new ArrayList<>();
        // The top-hits task is submitted before aggregations are paged, so it can run while the
        // bucket copies below are built.
        execute(result.hits(), fetchSubPhases, futures);
        if (result.aggregations() != null) {
            // Buckets are paged with the same from and size as the top hits.
            result.aggregations(newAggregations(result.aggregations(), searchContext.from(), searchContext.size()));
            for (Aggregate aggregate : result.aggregations().values()) {
                fetchAggregate(aggregate, fetchSubPhases, futures);
            }
        }
        try {
            // Waits in submission order. The first failure goes to the handler, which cancels
            // every future without interrupting tasks that are already running.
            for (Future future : futures) {
                future.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            for (Future future : futures) {
                future.cancel(false);
            }
            // An InterruptedException normally has no cause and ends up as a
            // FetchPhaseExecutionException. An ExecutionException is unwrapped, so timeouts,
            // exiting readers and cancellations thrown inside tasks keep their meaning.
            if (e.getCause() instanceof TimeExceededException ||
                e.getCause() instanceof ExitableDirectoryReader.ExitingReaderException) {
                throw new TimeExceededException(TAG, e.getCause());
            }
            if (e.getCause() instanceof CanceledException) {
                throw (CanceledException) e.getCause();
            }
            throw new FetchPhaseExecutionException("fetch error", e);
        }
    }

    /**
     * Each kept hit becomes a new HitDoc with the same doc id, document, score and explanation, so
     * sub-phases write to the copies, not to the source list. A from at or past the end of the
     * list yields an empty list.
     */
    public static List<HitDoc> newHits(List<HitDoc> hits, int from, int size) {
        List<HitDoc> result = new ArrayList<>();
        int end = Math.min(hits.size(), size + from);
        for (int i = from; i < end; i++) {
            HitDoc hitDoc = hits.get(i);
            result.add(new HitDoc(hitDoc.docId(), hitDoc.doc(), hitDoc.score(), hitDoc.explanation()));
        }
        return result;
    }

    public static Map<String, Aggregate> newAggregations(Map<String, Aggregate> aggregations,
                                                         int from,
                                                         int size) throws FetchPhaseExecutionException {
        // Each aggregation is rebuilt under its own key, recursively paged with the same window.
        return aggregations.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                entry -> newAggregate(entry.getValue(), from, size)));
    }

    public static Aggregate newAggregate(Aggregate aggregate, int from, int size) throws FetchPhaseExecutionException {
        // Only terms aggregations can be paged; any other kind fails the whole fetch.
        switch (aggregate.kind()) {
            case Terms:
                TermsAggregate termsAggregate = aggregate.terms();
                // Counts such as sumOtherDocCount and docCountErrorUpperBound are copied
                // unchanged; only the buckets are rebuilt.
                return Aggregate.of(builder -> builder
                        .terms(builder1 -> builder1
                                .sumOtherDocCount(termsAggregate.sumOtherDocCount())
                                .docCountErrorUpperBound(termsAggregate.docCountErrorUpperBound())
                                .buckets(newBuckets(termsAggregate.buckets(), from, size))));
            default:
                throw new FetchPhaseExecutionException("not support agg " + aggregate.kind().jsonValue());
        }
    }

    public static <TBuckets> Buckets<TBuckets> newBuckets(Buckets<TBuckets> buckets, int from, int size) throws FetchPhaseExecutionException {
        // Array buckets are rebuilt in their list order and keyed buckets under their keys; any
        // other bucket form fails the fetch.
        switch (buckets.kind()) {
            case Array:
                return Buckets.of(builders -> builders
                        .array(buckets.array().stream()
                                .map(bucket -> newBucket(bucket, from, size))
                                .collect(Collectors.toList())));
            case Keyed:
                return Buckets.of(builders -> builders
                        .keyed(buckets.keyed().entrySet().stream()
                                .collect(Collectors.toMap(Map.Entry::getKey, entry -> newBucket(entry.getValue(), from, size)))));
            default:
                throw new FetchPhaseExecutionException("not support bucket type" + buckets.kind().name());
        }
    }

    /**
     * Only TermsBucket is accepted. Its hits are paged only when topHit is set, otherwise the copy
     * gets an empty list, and its nested aggregations are paged recursively with the same window.
     */
    public static <TBuckets> TBuckets newBucket(TBuckets bucket, int from, int size) throws FetchPhaseExecutionException {
        if (!(bucket instanceof TermsBucket)) {
            throw new FetchPhaseExecutionException("not support bucket " + bucket.getClass().getSimpleName());
        }
        TermsBucket termsBucket = (TermsBucket) bucket;
        return (TBuckets) TermsBucket.of(builder -> builder
                .maxScore(termsBucket.maxScore())
                .docCount(termsBucket.docCount())
                .key(termsBucket.key())
                .keyAsString(termsBucket.keyAsString())
                .docCountError(termsBucket.docCountError())
                .hits(termsBucket.topHit() ? newHits(termsBucket.hits(), from, size) : new ArrayList<>())
                .topHit(termsBucket.topHit())
                .aggregations(newAggregations(termsBucket.aggregations(), from, size)));
    }

    /**
     * A sub-phase is added only when its setting is present in the context. Each hit then runs
     * them in the order fields, explanation, highlight. The context gets a factory per class and
     * may return an instance it already holds.
     */
    private static List<FetchSubPhase> createFetchSubPhase(SearchContext searchContext) {
        FetchContext fetchContext = new FetchContext(searchContext);
        List<FetchSubPhase> fetchSubPhases = new ArrayList<>();
        if (searchContext.fetchFieldContext() != null) {
            fetchSubPhases.add(searchContext.getFetchSubPhase(FetchFieldPhase.class, () ->
                    new FetchFieldPhase(fetchContext)));
        }
        if (searchContext.explain()) {
            fetchSubPhases.add(searchContext.getFetchSubPhase(ExplainPhase.class, () ->
                    new ExplainPhase(fetchContext)));
        }
        if (searchContext.highlight() != null) {
            fetchSubPhases.add(searchContext.getFetchSubPhase(HighlightPhase.class, () ->
                    new HighlightPhase(fetchContext)));
        }
        return fetchSubPhases;
    }

    /**
     * Walks every bucket of a terms aggregation, in either array or keyed form, and passes each
     * bucket on so its hits and nested aggregations get tasks.
     */
    private static void fetchAggregate(Aggregate aggregate, List<FetchSubPhase> fetchSubPhases, List<Future> futures) {
        if (aggregate.isTerms()) {
            Buckets<TermsBucket> buckets = aggregate.terms().buckets();
            if (buckets.isArray()) {
                buckets.array().forEach(bucket -> fetchMultiBucketBase(bucket, fetchSubPhases, futures));
            } else {
                buckets.keyed().values().forEach(bucket -> fetchMultiBucketBase(bucket, fetchSubPhases, futures));
            }
        }
    }

    /**
     * Each TermsBucket submits one task for its hit list. A bucket without top hits has an empty
     * list, and its task does nothing. The recursion into nested aggregations runs for every
     * bucket, so the number of futures grows with the total bucket count.
     */
    public static void fetchMultiBucketBase(MultiBucketBase bucket,
                                            List<FetchSubPhase> fetchSubPhases,
                                            List<Future> futures) {
        if (bucket instanceof TermsBucket) {
            TermsBucket termsBucket = (TermsBucket) bucket;
            execute(termsBucket.hits(), fetchSubPhases, futures);
        }
        for (Aggregate aggregate : bucket.aggregations().values()) {
            fetchAggregate(aggregate, fetchSubPhases, futures);
        }
    }
}
