/*
 * Adapts an unbounded LinkedBlockingQueue to IndexQueue, holding index tasks in first-in,
 * first-out order.
 */
package com.hihonor.searchservice.basic.server.controller.tasker.taskqueue;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * IndexTakeQueue
 *
 */
public class IndexTakeQueue<T extends IndexTask<?>> implements IndexQueue<T> {

    private final BlockingQueue<T> indexQueues = new LinkedBlockingQueue<>();

    @Override
    public T take() {
        // Uses poll rather than the blocking take, so an empty queue returns null at once and
        // callers must handle null.
        return indexQueues.poll();
    }

    @Override
    public boolean add(T data) {
        return indexQueues.add(data);
    }

    @Override
    public int getQueueSize() {
        return indexQueues.size();
    }

    @Override
    public boolean isEmpty() {
        return indexQueues.isEmpty();
    }
}
