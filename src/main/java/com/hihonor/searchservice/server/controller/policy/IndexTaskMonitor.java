/*
 * Keeps the index task's status in one volatile static int shared across the process, so a status
 * written on one thread is seen by isRunning on any other.
 */
package com.hihonor.searchservice.server.controller.policy;

/**
 * 索引任务执行状态控制器
 *
 */
public class IndexTaskMonitor {
    public static final int STATUS_RUNNING = 0;

    public static final int STATUS_DONE = 2;

    public static final int STATUS_INIT = -1;

    private static final String TAG = "IndexTaskMonitor";

    private static volatile int taskStatus = STATUS_INIT;

    /**
     * 设置当前索引任务执行状态
     *
     * @param status STATUS_DONE或STATUS_RUNNING
     */
    public static void setTaskStatus(int status) {
        taskStatus = status;
    }

    /**
     * 查询当前索引任务执行状态
     *
     * @return True/False
     */
    public static boolean isRunning() {
        // Only STATUS_RUNNING counts as running; STATUS_INIT, STATUS_DONE and any other value give
        // false.
        return taskStatus == STATUS_RUNNING;
    }
}
