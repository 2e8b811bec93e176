/*
 * A shared executor with 5 core threads, up to 32 threads, and a one-minute idle timeout that also
 * applies to core threads. Rejected tasks are logged and dropped.
 */
package com.hihonor.systemserver.searchservice.util;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池封装
 *
 */
public class ThreadPool {
    /**
     * 核心线程池大小
     */
    private static final int CORE_POOL_SIZE = 5;

    /**
     * 最大线程池
     */
    private static final int MAXIMUM_POOL_SIZE = 32;

    /**
     * 线程存活时间
     */
    private static final long ALIVE_TIME = 1L;

    private static final String TAG = "ThreadPool";

    /**
     * With this capacity the queue is effectively unbounded, and ThreadPoolExecutor adds threads
     * beyond the core only when the queue is full, so in practice at most 5 threads run.
     */
    private static final int QUEUE_SIZE = Integer.MAX_VALUE;

    private static BlockingQueue mQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);

    /**
     * 线程池
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            ALIVE_TIME,
            TimeUnit.MINUTES,
            mQueue,
            new RejectPolicy());

    static {
        // Lets even core threads exit after a minute idle, so the pool can shrink to zero when
        // unused.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private ThreadPool() {
    }

    /**
     * 拒绝策略。默认拒绝
     */
    private static class RejectPolicy implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            // The rejected task is not run or retried; only a warning is logged.
            Log.w(TAG, "thread pool is full, discard it");
        }
    }
}
