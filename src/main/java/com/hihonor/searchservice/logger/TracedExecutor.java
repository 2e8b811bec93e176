package com.hihonor.searchservice.logger;

import java.util.concurrent.Executor;

/**
 * An executor that runs each task with the trace id of the thread that handed it in.
 */
public class TracedExecutor implements Executor {
    private final Executor delegate;

    public TracedExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        // Wrapped on the calling thread, so the captured trace id is the submitter's, not the
        // worker's.
        delegate.execute(DSLog.traced(command));
    }
}
