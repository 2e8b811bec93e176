package com.hihonor.smartsearch.utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * token of query canceled.
 *
 */
public class CancelToken {
    /**
     * Once set to true, the token is never reset.
     */
    private final AtomicBoolean token = new AtomicBoolean(false);

    /**
     * cancel
     */
    public void cancel() {
        token.set(true);
    }

    /**
     * isCanceled
     *
     * @return whether has been canceled
     */
    public boolean isCanceled() {
        return token.get();
    }

    /**
     * Throw exception when cancel is called.
     */
    public void throwIfCanceled() {
        if (isCanceled()) {
            throw new CanceledException("is canceled");
        }
    }
}
