package com.hihonor.searchservice.basic.server.framework.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A thread class used to encapsulate exceptions.
 */
public class SafeThread {
    private final SafeRunnable runnable;

    /**
     * Construct a thread with the given safe runnable and name.
     *
     * @param name The name of the thread.
     * @param runnable The task runnable.
     */
    public SafeThread(String name, Runnable runnable) {
        this.runnable = new SafeRunnable(name, runnable);
    }

    /**
     * Start the thread and return a future as a result of the asynchronous computation.
     *
     * @return The future represents the future result of the asynchronous submit task.
     */
    public Future start() {
        // Each call submits to a new single-thread executor. The returned Future completes
        // normally even when the task throws a RuntimeException, because SafeRunnable catches it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(runnable);
        executor.shutdown();
        return future;
    }
}
