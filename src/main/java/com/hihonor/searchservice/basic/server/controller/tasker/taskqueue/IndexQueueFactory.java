/*
 * Lazily builds one IndexTakeQueue and returns that same instance on every call, so all callers
 * share one queue.
 */
package com.hihonor.searchservice.basic.server.controller.tasker.taskqueue;

/**
 * IndexQueueFactory
 *
 */
public class IndexQueueFactory {

    private static final Object LOCK = new Object();

    private static IndexQueue indexDBQueue = null;

    private IndexQueueFactory() {
    }

    /**
     * createIndexQueue
     *
     * @return IndexQueue
     */
    public static IndexQueue createIndexQueue() {
        return createDBIndexQueue();
    }

    private static IndexQueue createDBIndexQueue() {
        // Holding the lock across both the null check and the creation stops two concurrent first
        // calls from making two queues.
        synchronized (LOCK) {
            if (indexDBQueue == null) {
                indexDBQueue = new IndexTakeQueue<>();
            }
            return indexDBQueue;
        }
    }
}
