/*
 * Wraps a SearchContext and forwards the parts the fetch sub-phases read: the searcher, field and
 * highlight settings, the explain flag, rescore settings, the response builder and the
 * per-document explanation lists. It holds no state beyond the wrapped context, so each accessor
 * returns whatever that context holds at the time of the call, and the timeout check is delegated
 * to it too.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.search.ITimeoutThrowable;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.search.SearchExecutionContext;
import com.hihonor.smartsearch.search.query.ExplainQuery;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.util.List;

import org.apache.lucene.search.ContextIndexSearcher;

/**
 * Fetch Phase阶段上下文，用于传递上下文信息
 */
public class FetchContext implements ITimeoutThrowable {

    private final SearchContext searchContext;

    public FetchContext(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    public ContextIndexSearcher searcher() {
        return searchContext.searcher();
    }

    public FetchFieldContext fetchFieldContext() {
        return searchContext.fetchFieldContext();
    }

    public boolean explain() {
        return searchContext.explain();
    }

    public List<RescoreContext> rescore() {
        return searchContext.rescore();
    }

    public HighlightContext highlight() {
        return searchContext.highlight();
    }

    public SearchExecutionContext getSearchExecutionContext() {
        return searchContext.searchExecutionContext();
    }

    public SearchResponse.Builder queryResult() {
        return searchContext.queryResult();
    }

    /**
     * Returns the doc-id-indexed array that ExplainPhase reads; ExplainPhase tests it for null
     * before use.
     */
    public List<ExplainQuery>[] explanationCache() {
        return this.searchContext.explanationCache();
    }

    @Override
    public void throwIfTimeout() throws TimeExceededException {
        this.searchContext.throwIfTimeout();
    }
}
