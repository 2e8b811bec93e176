/*
 * Holds one lazily created, process-wide executor for vision service tasks and hands work to it
 * through executeVisionService. Callers first obtain the singleton through
 * getVisionServiceInstance, which builds the pool with a bounded queue, the categorized thread
 * factory and a handler that only logs rejected tasks.
 */
package com.hihonor.mcs.intelligence.vision.threadmanager;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool container for ai plugin engine
 */
public final class ThreadPoolContainer {
    private static final String TAG = "ThreadPoolContainer";

    /**
     * volatile is required for the double-checked locking in getVisionServiceInstance, so another
     * thread never sees a partly built container.
     */
    private static volatile ThreadPoolContainer threadPoolContainer;

    private final ThreadPoolExecutor visionServiceTaskExecutor;

    //init the thread num
    private static final int MAX_CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    //queue single capacity
    private static final int QUEUE_CAPACITY = 64;
    //max thread num
    private static final int MAX_POOL_SIZE = 32;
    //thread live time(s)
    private static final int KEEP_ALIVE_SECONDS = 30;

    private ThreadPoolContainer() {
        // ThreadPoolExecutor starts up to core-size threads, then queues up to 64 tasks, and only
        // grows toward 32 threads once the queue is full; e.g. with 8 processors the core size is
        // 9, so the 10th concurrent task waits in the queue.
        visionServiceTaskExecutor = new ThreadPoolExecutor(
            MAX_CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(QUEUE_CAPACITY),
            new CategorizedThreadFactory("aiPluginEngine", "visionService"),
            new CustomRejectedExecutionHandler());

        // Core threads also exit after 30 idle seconds, so an idle pool ends up holding no
        // threads.
        visionServiceTaskExecutor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolContainer getVisionServiceInstance() {
        if (threadPoolContainer == null) {
            synchronized (ThreadPoolContainer.class) {
                if (threadPoolContainer == null) {
                    threadPoolContainer = new ThreadPoolContainer();
                }
            }
        }

        return threadPoolContainer;
    }

    /**
     * Execute task in thread pool
     *
     * @param task is the task that need to be execute
     */
    public void executeVisionService(Runnable task) {
        // With 32 busy threads and 64 queued tasks, the task goes to the rejection handler, which
        // only logs it, so execute returns normally and the task never runs.
        visionServiceTaskExecutor.execute(task);
    }

    private static final class CustomRejectedExecutionHandler
            implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            RunLog.e(TAG, "rejectedExecution() called with: "
                    + "runnable = [" + r + "], executor = [" + executor + "]");
        }
    }
}
