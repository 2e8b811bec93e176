/*
 * On a PHONE_IDLE event, starts a full-disk file content parse task once the saved last scan time
 * is more than a week old, and saves the new time before the task is queued. The time is kept in
 * the task_trigger preferences file under its own key.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.FullDiskFileContentParseTask;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * 全盘扫描文件内容触发
 *
 */
public class FullDiskFileContentTaskTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = FullDiskFileContentTaskTrigger.class.getSimpleName();

    private static final String SP_FILE_NAME = "task_trigger";
    private static final String KEY = "last_fulldisk_content_scan_time";

    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in int arithmetic before it is widened
     * to long.
     */
    private static final long THRESHOLD_TIME_INTERVAL = 7 * 24 * 60 * 60 * 1000;// 一周
    private SearchServiceCore mSearchServiceCore;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        mSearchServiceCore = searchServiceCore;
        if (event.getEventType() != NotifyEvent.EventType.PHONE_IDLE) {
            return;
        }
        long timeInterval = intervalFromLastTask();
        if (timeInterval > THRESHOLD_TIME_INTERVAL) {
            Context context = EnvUtil.getInstance().getContext();
            SharedPreferences file = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            // commit writes synchronously before trigger runs, so the week restarts even if
            // trigger returns early on a null core.
            file.edit().putLong(KEY, System.currentTimeMillis()).commit();

            trigger();
        }
    }

    private long intervalFromLastTask() {
        Context context = EnvUtil.getInstance().getContext();
        SharedPreferences file = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the interval is about the current epoch time and the first
        // idle event always passes; abs makes a saved time in the future count as elapsed too.
        long lastTime = file.getLong(KEY, 0x0);
        long timeInterval = Math.abs(System.currentTimeMillis() - lastTime);
        return timeInterval;
    }

    private void trigger() {
        DSLog.it(TAG, "trigger full_scan file content parse task.");
        if (mSearchServiceCore == null) {
            DSLog.et(TAG, "searchServiceCore is null");
            return;
        }
        AbstractTaskScheduler taskScheduler = mSearchServiceCore.getTaskScheduler();
        // Unlike the full-disk index trigger, this adds a new task without checking for a queued
        // one, then runs that type.
        taskScheduler.addTasks(new FullDiskFileContentParseTask("com.hihonor.searchservice.file"));
        taskScheduler.run("full_disk_file_content_parse_type", "com.hihonor.searchservice.file");
    }

}
