package com.hihonor.smartsearch.search.rescore;

import com.hihonor.smartsearch.search.ITimeoutThrowable;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.util.List;

/**
 * Abstract rescore filter.<br>
 *
 */
public abstract class RescorerFilter<T> implements ITimeoutThrowable {

    protected final RescoreContext rescoreContext;

    /**
     * The context may be null, in which case the filter never times out.
     */
    public RescorerFilter(RescoreContext rescoreContext) {
        this.rescoreContext = rescoreContext;
    }

    /**
     * Filter the given {@code inputs}.<br>
     * <p> Will throw {@link TimeExceededException} if timeout.
     *
     * @param inputs a list of input.
     * @return Filtered list or the original list.
     */
    public List<T> filter(List<T> inputs) {
        // The timeout is checked before filtering. Calling doFilter directly skips this check.
        throwIfTimeout();
        return doFilter(inputs);
    }

    public abstract List<T> doFilter(List<T> inputs);

    @Override
    public void throwIfTimeout() throws TimeExceededException {
        if (rescoreContext != null) {
            rescoreContext.throwIfTimeout();
        }
    }
}
