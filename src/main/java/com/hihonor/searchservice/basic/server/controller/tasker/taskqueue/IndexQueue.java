package com.hihonor.searchservice.basic.server.controller.tasker.taskqueue;

/**
 * IndexQueue
 *
 */
public interface IndexQueue<T> {
    /**
     * take the head element without blocking
     *
     * @return element, or null if the queue is empty
     */
    T take();

    /**
     * add element
     *
     * @param data data
     * @return boolean
     */
    boolean add(T data);

    /**
     * getQueueSize
     *
     * @return int
     */
    int getQueueSize();

    /**
     * 判断队列中是否存在待处理的任务
     *
     * @return boolean
     */
    boolean isEmpty();
}
