/*
 * Wraps an ExecutorService so each task runs under the submitter's trace id;
 * AbstractExecutorService sends submit and invoke calls through execute, so only execute wraps,
 * and lifecycle calls go straight to the delegate.
 */
package com.hihonor.searchservice.logger;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An executor service that runs each task with the trace id of the thread that handed it in.
 */
public class TracedExecutorService extends AbstractExecutorService {
    private final ExecutorService delegate;

    public TracedExecutorService(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        // The trace id is taken here, on the submitting thread, not when the task runs.
        delegate.execute(DSLog.traced(command));
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        // The returned tasks are the wrapped ones, not those callers handed in.
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }
}
