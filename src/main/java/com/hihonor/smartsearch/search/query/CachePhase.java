/*
 * Keeps a small static LRU cache of search results, keyed by the search context's cache key, so
 * that a repeated request can reuse a stored result. saveCache runs after a query result is
 * filled. It stores trimmed copies of the hits (doc id, score and explanation only), aggregations
 * trimmed to cacheSize, the max score, the total and the explain sub-phase. execute runs on a
 * later search: when the requested window fits inside what was stored, it copies the entry back
 * into the context's query result and returns true. The cache is one static instance, so every
 * search in the process reads and writes the same entries.
 */
package com.hihonor.smartsearch.search.query;

import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.fetch.ExplainPhase;
import com.hihonor.smartsearch.search.fetch.FetchContext;
import com.hihonor.smartsearch.search.fetch.FetchPhase;
import com.hihonor.smartsearch.search.fetch.FetchPhaseExecutionException;
import com.hihonor.smartsearch.search.fetch.FetchSubPhase;
import com.hihonor.smartsearch.utils.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachePhase {
    private static final String TAG = CachePhase.class.getSimpleName();
    /**
     * Static and shared by every caller; entries are keyed by the integer returned from
     * SearchContext.cacheKey().
     */
    private static final LruCache<Integer, CacheResult> CACHE = new LruCache<>(5);

    public CachePhase() {
    }

    /**
     * get search cache
     *
     * @param searchContext searchContext
     * @return result
     */
    public static boolean execute(SearchContext searchContext) {
        boolean match = false;
        if (searchContext.requestCache()) {
            CacheResult result = CACHE.get(searchContext.cacheKey());
            // A stored entry only serves requests whose window ends within the cached count. For
            // example, an entry saved with cacheSize 20 serves from 10 and size 10 (10 + 10 = 20),
            // but not from 15 and size 10 (25 > 20). The whole cached list is restored, not just
            // the window.
            if (result != null && searchContext.from() + searchContext.size() <= result.cacheSize) {
                match = true;
                searchContext.queryResult().hitCount(result.hits == null ? 0 : result.hits.size());
                // The list is copied so that changes to the result list leave the cached list
                // intact; the HitDoc objects themselves are still shared with the cache.
                searchContext.queryResult().hits(result.hits == null ? new ArrayList<>() : new ArrayList<>(result.hits))
                        .maxScore(result.maxScore)
                        .total(result.total);
                searchContext.queryResult().aggregations(result.aggregations == null ? null
                        : new HashMap<>(result.aggregations));
                // The stored explain phase was bound to the fetch context of the search that saved
                // it. It is given a fresh FetchContext for this search and then registered under
                // ExplainPhase.class, so that fetching uses the cached explanations.
                if (result.explanationCache != null) {
                    // 修改fetch
                    result.explanationCache.setFetchContext(new FetchContext(searchContext));
                    searchContext.explanationCache(result.explanationCache.getExplanation());
                    searchContext.fetchSubPhases().put(ExplainPhase.class, result.explanationCache);
                }
            }
        }
        return match;
    }

    /**
     * save search cache
     *
     * @param searchContext searchContext
     */
    public static void saveCache(SearchContext searchContext) {
        // Nothing is stored when caching is off for the request or when no hits were asked for
        // (size 0).
        if (searchContext.requestCache() && searchContext.size() > 0) {
            // A FetchPhaseExecutionException thrown while building the entry is swallowed, so no
            // entry is written and the search carries on normally.
            try {
                List<HitDoc> hits = searchContext.queryResult().hits() == null ? null
                        : newHits(searchContext.queryResult().hits(), 0, searchContext.cacheSize());
                Map<String, Aggregate> aggs = searchContext.queryResult().aggregations() == null ? null
                        : FetchPhase.newAggregations(searchContext.queryResult().aggregations(), 0,
                        searchContext.cacheSize());
                // If the sub-phase registered under ExplainPhase.class is of another type, the
                // instanceof check leaves explainCache null and the entry is stored without
                // explanations.
                FetchSubPhase explainFetchSubPhase = searchContext.getFetchSubPhase(ExplainPhase.class,
                        () -> new ExplainPhase(new FetchContext(searchContext)));
                ExplainPhase explainCache = explainFetchSubPhase instanceof ExplainPhase ?
                        ((ExplainPhase) explainFetchSubPhase) : null;
                // An explain search first evicts every existing entry, so right afterwards the
                // cache holds only this entry.
                if (searchContext.explain()) {
                    CACHE.evictAll();
                }
                CACHE.put(searchContext.cacheKey(), new CacheResult(hits, searchContext.queryResult().maxScore(),
                        aggs, searchContext.queryResult().total(), explainCache, searchContext.cacheSize()));
            } catch (FetchPhaseExecutionException e) {
                // ignore
            }
        }
    }

    /**
     * Copies hits in positions [from, from + size), capped by the list length; for example, 8 hits
     * with size 20 yield 8 copies. Source and fields are replaced by null. Each explanation's
     * flatten info is cleared in place, so the live result's explanation objects are changed as
     * well.
     */
    private static List<HitDoc> newHits(List<HitDoc> hits, int from, int size) {
        // ignore source or fields
        List<HitDoc> result = new ArrayList<>();
        for (int i = from, len = Math.min(hits.size(), size + from); i < len; i++) {
            HitDoc hitDoc = hits.get(i);
            Explanation explanation = hitDoc.explanation();
            if (explanation != null) {
                explanation.clearFlattenInfo();
            }
            result.add(new HitDoc(hitDoc.docId(), null, hitDoc.score(), explanation));
        }
        return result;
    }
}
