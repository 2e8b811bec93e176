/*
 * A Lucene query timeout that also stops on cancellation: shouldExit throws CanceledException once
 * the token is canceled, and otherwise falls back to the elapsed time check.
 */
package com.hihonor.smartsearch.utils;

import org.apache.lucene.index.QueryTimeoutImpl;

/**
 * A {@link QueryTimeoutImpl} use {@link CancelToken} to determine if exit.
 *
 */
public class CancelableQueryTimeout extends QueryTimeoutImpl {
    private final CancelToken cancelToken;

    public CancelableQueryTimeout(long timeAllowed, CancelToken token) {
        super(timeAllowed);
        this.cancelToken = token;
    }

    @Override
    public boolean shouldExit() {
        // A null token means only the time limit applies; throwing instead of returning true keeps
        // cancellation distinct from running out of time.
        if (cancelToken != null && cancelToken.isCanceled()) {
            throw new CanceledException("query is canceled");
        }
        return super.shouldExit();
    }
}
