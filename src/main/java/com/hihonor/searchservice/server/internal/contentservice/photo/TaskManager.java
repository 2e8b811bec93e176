/*
 * Runs the queued photo tasks through their pools and keeps their return values for PhotoAnalysis
 * to merge. execTasks rebuilds the static result list on each call, with one inner list per pool.
 * getResultList hands that list back afterwards and returns null before the first run.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * task manager
 */
public class TaskManager {
    private static final String TAG = "TaskManager";
    private static List<List<Object>> resultList;

    /**
     * exec multi-tasks and obtain results
     *
     * @param countDownLatch count down using latch
     * @param execMap exec thread pool map
     */
    public static void execTasks(
        CountDownLatch countDownLatch, Map<String, ThreadPoolExecutor> execMap) {
        resultList = new ArrayList<>();
        for (Map.Entry<String, ThreadPoolExecutor> execEntry : execMap.entrySet()) {
            DSLog.et(TAG, "map size is " + execMap.size());
            List<Object> singleResultList = new ArrayList<>();
            // A pool finds tasks only when its key matches a TaskFactory queue key such as CPU or
            // GPU; otherwise it gets an empty list.
            List<CvTask> cvTasks = TaskFactory.getTaskQueue(execEntry.getKey());
            DSLog.it(TAG, "cvTasks.size" + cvTasks.size());
            for (int i = 0; i < cvTasks.size(); i++) {
                // Each submit is followed by a blocking get, so tasks run one at a time. A failed
                // task is logged and left out of the list, which can then be shorter than its
                // queue.
                Future<?> futureResult = execEntry.getValue().submit((Callable<?>) cvTasks.get(i));
                try {
                    singleResultList.add(futureResult.get());
                } catch (ExecutionException | InterruptedException e) {
                    DSLog.et(TAG, "get error %s", e.getMessage());
                }
            }
            // Counted down on the calling thread, once per pool.
            countDownLatch.countDown();
            resultList.add(singleResultList);
            DSLog.et(TAG, "resultList single size is " + resultList.size());
        }
        DSLog.et(TAG, "resultList size is " + resultList.size());
    }

    /**
     * obtain async result
     *
     * @return async results list
     */
    public static List<List<Object>> getResultList() {
        return resultList;
    }
}
