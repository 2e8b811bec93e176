/*
 * Rejection policy that only logs the refused task's class name, or empty text for a null task;
 * the task is not run and nothing is thrown.
 */
package com.hihonor.searchservice.basic.server.framework;

import com.hihonor.searchservice.logger.DSLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class HnBusinessWorkerRejectedExecutionHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        DSLog.et("thread_reject", "HnBusinessWorker,rejectedExecution: %s",
                runnable != null ? runnable.getClass().getName() : "");
    }
}
