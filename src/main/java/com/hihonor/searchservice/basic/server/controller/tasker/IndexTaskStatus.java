/*
 * Results a task's run reports, e.g. REMAIN from HOLD_INDEX_TASK.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

public enum IndexTaskStatus {
    INIT,
    RUNNING,
    FAILED,
    SUCCEED,
    REMAIN,
}
