package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.basic.server.controller.tasker.TaskProgress;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.ForceMergeIndexTask;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * ForceMergeIndexTrigger
 */
public class ForceMergeIndexTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = ForceMergeIndexTrigger.class.getSimpleName();

    /**
     * 24 h = 86,400,000 ms.
     */
    private static final long THRESHOLD_TIME_INTERVAL = 1000 * 60 * 60 * 24;// 24小时

    static final String SP_FILE_NAME = "task_trigger";

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        // intervalFromLastTask writes the current time only when the interval passes the threshold,
        // so the 24-hour window restarts only when a merge is triggered.
        long timeInterval = intervalFromLastTask();
        if (timeInterval > THRESHOLD_TIME_INTERVAL) {
            AbstractTaskScheduler taskScheduler = searchServiceCore.getTaskScheduler();
            int taskCount = taskScheduler.getTaskCount("force_merge_index_task", "com.hihonor.searchservice");
            // The task is added only when none is queued, so repeated triggers never stack
            // duplicates.
            if (taskCount == 0) {
                searchServiceCore.getTaskScheduler().addTasks(new ForceMergeIndexTask("com.hihonor.searchservice"));
            }
            TaskProgress progress = taskScheduler.getTaskProgress("force_merge_index_task", "com.hihonor.searchservice");
            // If the progress is null, the task does not run now.
            if (progress != null && !"running".equals(progress.getStatus())) {
                searchServiceCore.getTaskScheduler().run("force_merge_index_task", "com.hihonor.searchservice");
            }
        }
    }

    /**
     * Returns the milliseconds since the last trigger and stores now as the new time when the
     * interval passes the threshold; a missing key reads as 0, giving a huge interval and so a
     * first run.
     */
    private long intervalFromLastTask() {
        Context context = EnvUtil.getInstance().getContext();
        SharedPreferences file = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_MULTI_PROCESS);
        long lastTime = file.getLong("ForceMergeIndexTrigger", 0x0);
        // abs keeps a clock moved backwards from blocking the merge forever.
        long timeInterval = Math.abs(System.currentTimeMillis() - lastTime);
        DSLog.it(TAG, "timeInterval: %s ms", timeInterval);

        if (timeInterval > THRESHOLD_TIME_INTERVAL) {
            file.edit().putLong("ForceMergeIndexTrigger", System.currentTimeMillis()).apply();
        }
        return timeInterval;
    }
}
