/*
 * Builds an Explanation for each hit when explain is requested. For a doc id it reads that
 * document's ExplainQuery list from the context's explanation array. For each query it looks up,
 * or asks the searcher once for, the explanations stored under the query's cache key, and adds
 * them all as details under a zero-score root. The root is then stored on the hit.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.search.query.ExplainQuery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取query解释的子phase
 */
public class ExplainPhase extends CachedFetchSubPhase<Explanation> {
    private static final String TAG = "ExplainPhase";
    private final List<ExplainQuery>[] explanation;
    private final Map<Integer, List<Explanation>> queryExpCache;

    public List<ExplainQuery>[] getExplanation() {
        return explanation;
    }

    public ExplainPhase(FetchContext fetchContext) {
        super(fetchContext);
        this.explanation = fetchContext.explanationCache();
        this.queryExpCache = new ConcurrentHashMap<>();
    }

    @Override
    protected boolean needFetch(HitDoc hitDoc) {
        // Skips hits that already carry an explanation, and skips all hits when explain is off or
        // the context has no explanation array.
        return fetchContext.explain() && this.explanation != null && hitDoc.explanation() == null;
    }

    /**
     * 命中doc解释
     *
     * @param hitDoc hit doc
     * @return 命中doc解释详情
     */
    @Override
    protected Explanation fetch(HitDoc hitDoc) {
        // The doc id indexes the array directly, so the array needs a slot for every doc id that
        // reaches this phase.
        return this.fetch(this.explanation[hitDoc.docId()]);
    }

    Explanation fetch(List<ExplainQuery> explain) {
        if (explain != null) {
            Explanation root = Explanation.match(0, Float.valueOf(0f), "explanation root");
            explain.forEach(ex -> {
                // Explanations are shared by cache key, so queries with the same key reach the
                // searcher only once, and every document reuses the same list.
                List<Explanation> exps = queryExpCache.computeIfAbsent(ex.explainCacheKey(), key ->
                        fetchContext.searcher().getHitExplanationByQuery(ex.getQuery(), ex));
                exps.forEach(root::addDetail);
            });
            return root;
        } else {
            // A document with no recorded queries gets a non-matching explanation rather than
            // null.
            return Explanation.noMatch(0, "");
        }
    }

    @Override
    protected void endFetch(HitDoc hitDoc, Explanation data) {
        hitDoc.explanation(data);
    }
}
