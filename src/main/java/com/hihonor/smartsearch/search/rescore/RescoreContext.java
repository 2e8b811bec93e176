package com.hihonor.smartsearch.search.rescore;

import com.hihonor.smartsearch.search.ITimeoutThrowable;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.utils.TimeExceededException;

/**
 * One rescore step of a search: the rescorer, how many leading hits it sees, and its type and
 * argument from the request.
 */
public class RescoreContext implements ITimeoutThrowable {
    /**
     * Not final. The top-docs part reads it once when it is built, so a later change does not grow
     * its queue.
     */
    private int windowSize;

    private final Rescorer rescorer;

    private final SearchContext searchContext;

    private final String rescorerType;

    private final String rescoreArg;

    /**
     * 构造
     *
     * @param windowSize number of leading hits to rescore
     * @param rescorer the rescorer
     * @param searchContext the search
     * @param rescorerType rescore type from the request
     * @param rescoreArg rescore argument from the request
     */
    public RescoreContext(int windowSize, Rescorer rescorer, SearchContext searchContext, String rescorerType,
                          String rescoreArg) {
        this.windowSize = windowSize;
        this.rescorer = rescorer;
        this.searchContext = searchContext;
        this.rescorerType = rescorerType;
        this.rescoreArg = rescoreArg;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public Rescorer rescorer() {
        return rescorer;
    }

    public String getRescorerType() {
        return rescorerType;
    }

    public String getRescoreArg() {
        return rescoreArg;
    }

    public SearchContext getSearchContext() {
        return searchContext;
    }

    @Override
    public void throwIfTimeout() throws TimeExceededException {
        // Without a search context nothing is checked and no timeout is thrown.
        if (searchContext != null) {
            searchContext.throwIfTimeout();
        }
    }
}
