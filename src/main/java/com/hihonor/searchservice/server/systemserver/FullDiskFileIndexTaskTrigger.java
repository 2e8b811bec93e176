/*
 * On a PHONE_IDLE event for an authorized user, starts a full-disk file index task when the last
 * scan time saved in task_trigger is more than a day old. The task is queued only if none is
 * queued, and it is run only when it is not already running.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.basic.server.controller.tasker.TaskProgress;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.FullDiskFileIndexTask;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * FullDiskFileIndexTaskTrigger
 */
public class FullDiskFileIndexTaskTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = FullDiskFileIndexTaskTrigger.class.getSimpleName();

    static final String SP_FILE_NAME = "task_trigger";
    /**
     * The key is package-private so CloneCompleteTrigger can remove it and force the next scan.
     */
    static final String KEY = "last_fulldisk_scan_time";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. For example, a scan 25 hours ago gives 90,000,000 ms
     * and triggers, while one 23 hours ago does not.
     */
    private static final long THRESHOLD_TIME_INTERVAL = 24 * 60 * 60 * 1000;// 一天触发一次全盘扫描
    private SearchServiceCore mSearchServiceCore;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        mSearchServiceCore = searchServiceCore;
        if (event.getEventType() != NotifyEvent.EventType.PHONE_IDLE ||
            !SystemUtils.isUserAuthorized(EnvUtil.getInstance().getContext())) {
            return;
        }
        // No time is written on this path, so each idle event keeps triggering until the saved
        // time changes; the queue and status checks in trigger keep the repeats from piling up.
        if (intervalFromLastTask() > THRESHOLD_TIME_INTERVAL) {
            trigger();
        }
    }

    /**
     * Unlike the other triggers, this method does not write the time; the key is read here,
     * written by FullDiskFileIndexTask when a scan finishes, and removed by CloneCompleteTrigger.
     */
    private long intervalFromLastTask() {
        Context context = EnvUtil.getInstance().getContext();
        SharedPreferences file = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_MULTI_PROCESS);
        long lastTime = file.getLong(KEY, 0x0);
        long timeInterval = Math.abs(System.currentTimeMillis() - lastTime);
        DSLog.it(TAG, "timeInterval: %s ms", (float) timeInterval);
        return timeInterval;
    }

    private void trigger() {
        DSLog.it(TAG, "trigger full-disk sync file index task.");
        if (mSearchServiceCore == null) {
            DSLog.et(TAG, "mSearchServiceCore is null");
            return;
        }
        AbstractTaskScheduler taskScheduler = mSearchServiceCore.getTaskScheduler();
        // A count of 0 means no task of this type is queued for the file package, so exactly one
        // is added.
        int taskCount = taskScheduler.getTaskCount("full_disk_file_type", "com.hihonor.searchservice.file");
        if (taskCount == 0) {
            DSLog.dt(TAG, "add full-disk sync file index task to task queue");
            taskScheduler.addTasks(new FullDiskFileIndexTask("com.hihonor.searchservice.file"));
        }
        TaskProgress progress = taskScheduler.getTaskProgress("full_disk_file_type", "com.hihonor.searchservice.file");
        // A null progress skips the run, and a task whose status is running is left alone.
        if (progress != null && !"running".equals(progress.getStatus())) {
            taskScheduler.run("full_disk_file_type", "com.hihonor.searchservice.file");
        }
    }

}
