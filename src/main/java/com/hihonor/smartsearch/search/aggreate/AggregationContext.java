/*
 * Gives aggregators a narrow view of the search: sort, score tracking, the searcher and the
 * timeout check all delegate to the wrapped SearchContext. The full context stays reachable
 * through subSearchContext. Because this object holds nothing but that reference, preProcess has
 * nothing to prepare.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.search.IProcessContext;
import com.hihonor.smartsearch.search.ITimeoutThrowable;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.utils.TimeExceededException;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;

/**
 * Aggregation Context
 */
public class AggregationContext extends ObjectBuilderBase<AggregationContext>
    implements IProcessContext, ITimeoutThrowable {
    private final SearchContext searchContext;

    public AggregationContext(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    public Sort sort() {
        return searchContext.sort();
    }

    public boolean trackScores() {
        return searchContext.trackScores();
    }

    public IndexSearcher searcher() {
        return searchContext.searcher();
    }

    public SearchContext subSearchContext() {
        return searchContext;
    }

    /**
     * Lets long-running aggregation code abort against the same deadline as the enclosing search.
     */
    @Override
    public void throwIfTimeout() throws TimeExceededException {
        searchContext.throwIfTimeout();
    }

    @Override
    public void preProcess() {
    }

    @Override
    protected AggregationContext self() {
        return this;
    }
}
