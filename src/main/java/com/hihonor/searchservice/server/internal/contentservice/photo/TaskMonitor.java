/*
 * Holds a volatile process-wide status. isRunning is true only for STATUS_RUNNING, so both the
 * initial and done states read as idle to the release check in PhotoAnalysis.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

/**
 * task monitor
 */
public class TaskMonitor {
    private static final String TAG = "TaskMonitor";
    public static final int STATUS_INIT = -1;
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_DONE = 2;
    private static volatile int TASK_STATUS = STATUS_INIT;

    public static void setTaskStatus(int taskStatus) {
        TASK_STATUS = taskStatus;
    }

    public static boolean isRunning() {
        return TASK_STATUS == STATUS_RUNNING;
    }
}
