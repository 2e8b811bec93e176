package com.hihonor.searchservice.logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A scheduled pool that runs each task with the trace id of the thread that handed it in. Every way in (execute,
 * submit, invoke*) goes through the schedule methods.
 */
public class TracedScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    public TracedScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        // execute and submit of ScheduledThreadPoolExecutor reach here with zero delay, so they
        // are traced here and are not wrapped again elsewhere.
        return super.schedule(DSLog.traced(command), delay, unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        // The wrapper keeps the Callable's result and exception; only the trace id changes for the
        // call.
        return super.schedule(DSLog.traced(callable), delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Wrapped once, so each run of the periodic task sets the submitter's trace id and
        // afterwards restores the worker's.
        return super.scheduleAtFixedRate(DSLog.traced(command), initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return super.scheduleWithFixedDelay(DSLog.traced(command), initialDelay, delay, unit);
    }
}
