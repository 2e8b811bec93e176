/*
 * Process-wide pool of 8 daemon threads named "intelli-access-1", "intelli-access-2" and so on,
 * built lazily on the first getInstance call through the holder class. The queue is unbounded, so
 * the pool never grows past 8 and extra tasks wait rather than being rejected for capacity.
 * Because core threads may time out, every thread exits after 60 seconds idle and is recreated on
 * demand.
 */
package com.hihonor.intellianalytics.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享线程池。鉴权任务会在池内再提交并等待 HTTP 任务，所以池需多于一个线程。
 */
public class ThreadPoolExecutorUtil {
    private static final int POOL_SIZE = 8;

    private final AtomicInteger threadCount = new AtomicInteger();

    /**
     * Core and maximum size are equal, so the 60-second keep-alive only matters through
     * allowCoreThreadTimeOut.
     */
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
                // The counter keeps rising as threads die and are recreated, so names are unique
                // but not reused.
                Thread thread = new Thread(runnable, "intelli-access-" + threadCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });

    private ThreadPoolExecutorUtil() {
        threadPool.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolExecutorUtil getInstance() {
        return Holder.INSTANCE;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    private static class Holder {
        private static final ThreadPoolExecutorUtil INSTANCE = new ThreadPoolExecutorUtil();
    }
}
