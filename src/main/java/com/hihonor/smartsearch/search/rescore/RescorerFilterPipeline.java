package com.hihonor.smartsearch.search.rescore;

import com.hihonor.smartsearch.search.ITimeoutThrowable;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.util.List;

/**
 * Rescore filter pipeline.<br>
 *
 */
public class RescorerFilterPipeline<T> implements ITimeoutThrowable {

    private final RescoreContext rescoreContext;

    private final RescorerFilter<T>[] rescorerFilters;

    @SafeVarargs
    public RescorerFilterPipeline(RescoreContext rescoreContext, RescorerFilter<T>... filters) {
        this.rescoreContext = rescoreContext;
        this.rescorerFilters = filters;
    }

    /**
     * Do rescorer filter pipeline. The return value is the value of the last
     * filter that was executed. <br>
     * <p> Will throw {@link TimeExceededException} if timeout.
     *
     * @param inputs a list of input.
     * @return Filtered list or the original list.
     */
    public List<T> doPipeline(List<T> inputs) {
        // With no filters, the input is returned unchanged.
        if (rescorerFilters.length == 0) {
            return inputs;
        }
        List<T> filtered = inputs;
        for (RescorerFilter<T> filter : rescorerFilters) {
            throwIfTimeout();
            // Each filter receives the output of the previous filter, and the last filter's result
            // is returned. doFilter skips each filter's own timeout
            // check; the pipeline checks its own context instead.
            filtered = filter.doFilter(filtered);
        }
        return filtered;
    }

    @Override
    public void throwIfTimeout() throws TimeExceededException {
        if (rescoreContext != null) {
            rescoreContext.throwIfTimeout();
        }
    }
}
