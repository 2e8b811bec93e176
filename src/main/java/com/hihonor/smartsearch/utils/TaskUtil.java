package com.hihonor.smartsearch.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

/**
 * Runs one task per item in parallel and waits for all of them.
 */
public final class TaskUtil {
    private TaskUtil() {
    }

    /**
     * Hands each item to the executor, blocks until every task has ended and rethrows the first
     * failure (a RuntimeException as is, anything else wrapped). Tasks the pool has not started
     * yet are run on the calling thread, so nested calls on one pool cannot starve it.
     *
     * @param executor executor, or null to run everything on the caller
     * @param items items
     * @param task the work for one item
     * @param <T> item type
     */
    public static <T> void invokeAll(Executor executor, Collection<T> items, Consumer<T> task) {
        List<FutureTask<Void>> futures = new ArrayList<>(items.size());
        for (T item : items) {
            FutureTask<Void> future = new FutureTask<>(() -> task.accept(item), null);
            futures.add(future);
            // With no executor or a single item, everything runs on the caller with no handoff.
            if (executor != null && items.size() > 1) {
                try {
                    executor.execute(future);
                } catch (RejectedExecutionException e) {
                    // runs below on the caller
                }
            }
        }
        // Keeps the first failure in item order, not in the order the tasks failed.
        RuntimeException failure = null;
        for (FutureTask<Void> future : futures) {
            // A task already taken by the pool ignores this call.
            future.run();
        }
        // Waits on every task in item order, so a failure is only thrown after the loop ends.
        for (FutureTask<Void> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it.
                Thread.currentThread().interrupt();
                if (failure == null) {
                    failure = new SmartsearchException("task interrupted", e);
                }
            } catch (ExecutionException e) {
                if (failure == null) {
                    Throwable cause = e.getCause();
                    // An Error from the first failing task is thrown as is, without waiting on the
                    // remaining tasks.
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    failure = cause instanceof RuntimeException
                            ? (RuntimeException) cause : new SmartsearchException("task failed", cause);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
