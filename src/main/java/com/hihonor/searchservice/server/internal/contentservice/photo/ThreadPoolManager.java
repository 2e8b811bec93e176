/*
 * Keeps two lazily built single-thread executors in a static map under the keys "CPU" and "GPU",
 * next to one shared single-thread executor. Each pool has an unbounded queue, so tasks sent to
 * one key run one at a time in submission order. createPools and getPools both build the map, and
 * getPools also rebuilds it when it is missing or holds other than two entries. clear drops the
 * map without stopping its executors, while shutdownNow interrupts them but keeps the map. Calling
 * shutdownNow then clear lets the next getPools start fresh pools.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import com.hihonor.searchservice.logger.DSLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    /**
     * Shared single-thread executor
     */
    public static Executor SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * GPU and CPU pool
     */
    private static Map<String, ThreadPoolExecutor> threadPoolExecutorMap;
    /**
     * DSL Thread Tag
     */
    private static final String TAG = "ThreadPoolManager";

    /**
     * Core equals max at one thread per pool, and the unbounded queue keeps a pool from growing
     * past its core anyway, so the zero keep-alive never retires a thread.
     */
    private static final int CORE_POOL_SIZE_GPU = 1;
    private static final int MAX_POOL_SIZE_GPU = 1;
    private static final int CORE_POOL_SIZE_CPU = 1;
    private static final int MAX_POOL_SIZE_CPU = 1;
    // Expected number of pools in the map (CPU and GPU)
    private static final int THREAD_POOL_MAX = 2;

    /**
     * Create pool
     */
    public static void createPools() {
        if (threadPoolExecutorMap == null) {
            DSLog.it(TAG, "map is null, need build");
            threadPoolExecutorMap = new HashMap<>();
            threadPoolExecutorMap.put("CPU", new ThreadPoolExecutor(CORE_POOL_SIZE_CPU, MAX_POOL_SIZE_CPU,
                0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
            threadPoolExecutorMap.put("GPU", new ThreadPoolExecutor(CORE_POOL_SIZE_GPU, MAX_POOL_SIZE_GPU,
                0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        } else {
            DSLog.it(TAG, "map is exits, no need build");
        }
    }

    /**
     * Get the pools, rebuilding them if missing or incomplete
     *
     * @return ThreadPoolExecutor Map
     */
    public static Map<String, ThreadPoolExecutor> getPools() {
        // Example: if a caller removed "GPU" from the returned map, the size is 1, not 2, so both
        // pools are rebuilt; the old executors are replaced here but not shut down.
        if (threadPoolExecutorMap == null || (threadPoolExecutorMap.size() != THREAD_POOL_MAX)) {
            threadPoolExecutorMap = new HashMap<>();
            threadPoolExecutorMap.put("CPU", new ThreadPoolExecutor(CORE_POOL_SIZE_CPU, MAX_POOL_SIZE_CPU,
                0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
            threadPoolExecutorMap.put("GPU", new ThreadPoolExecutor(CORE_POOL_SIZE_GPU, MAX_POOL_SIZE_GPU,
                0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        }
        return threadPoolExecutorMap;
    }

    /**
     * release sources
     */
    public static void clear() {
        if (threadPoolExecutorMap == null) {
            DSLog.et(TAG, "threadPoolExecutorMap is null");
            return;
        }
        // Emptying before nulling also empties the map object that earlier callers of getPools or
        // getThreadPoolExecutorMap still hold.
        threadPoolExecutorMap.clear();
        threadPoolExecutorMap = null;
    }

    public static void shutdownNow() {
        if (threadPoolExecutorMap != null) {
            // Callers can put null values through the returned map reference, so each value is
            // checked before shutdownNow interrupts its running tasks and drops its queued ones.
            threadPoolExecutorMap.forEach((key, obj) -> Optional.ofNullable(obj).ifPresent(ThreadPoolExecutor::shutdownNow));
        }
    }

    /**
     * Get pools
     *
     * @return Pools
     */
    public static Map<String, ThreadPoolExecutor> getThreadPoolExecutorMap() {
        // Unlike getPools, this returns null before the first build or after clear.
        return threadPoolExecutorMap;
    }
}
