/*
 * Cancellation flag shared by a step and its running code, with one optional callback fired on
 * cancel.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import java.util.concurrent.atomic.AtomicBoolean;

public class TaskCancelToken {
    private final AtomicBoolean token = new AtomicBoolean(false);
    private Runnable onCanceled;

    /**
     * Runs the callback on every call, including repeats; a callback registered after cancelling
     * is not run.
     */
    public synchronized void cancel() {
        token.set(true);
        if (onCanceled != null) {
            onCanceled.run();
        }
    }

    public synchronized void onCanceled(Runnable canceled) {
        this.onCanceled = canceled;
    }

    public boolean isCanceled() {
        return token.get();
    }

    public void throwIfCanceled() {
        if (isCanceled()) {
            throw new TaskCanceledException("task is canceled");
        }
    }
}
