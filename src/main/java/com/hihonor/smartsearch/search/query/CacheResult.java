/*
 * Package-private holder for one cached search: trimmed hits, max score, aggregations, total hit
 * count, the explain sub-phase, and the window size it covers.
 */
package com.hihonor.smartsearch.search.query;

import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.search.fetch.ExplainPhase;

import java.util.List;
import java.util.Map;

public class CacheResult {
    List<HitDoc> hits;
    Float maxScore;
    Map<String, Aggregate> aggregations;
    long total;
    ExplainPhase explanationCache;
    /**
     * CachePhase.execute serves a request only while from + size stays at or below this value.
     */
    int cacheSize;

    public CacheResult(List<HitDoc> hits, Float maxScore, Map<String, Aggregate> aggregations, long total,
                       ExplainPhase explanationCache, int cacheSize) {
        this.hits = hits;
        this.maxScore = maxScore;
        this.aggregations = aggregations;
        this.total = total;
        this.explanationCache = explanationCache;
        this.cacheSize = cacheSize;
    }
}
