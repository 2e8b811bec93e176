/*
 * On a U-disk mount event, once the user is authorized, queues a file index task for the mounted
 * volume unless one is already pending. It then runs the U-disk file task group. The core is
 * stored before the type check, so every event overwrites it, whether or not it is a mount.
 */
package com.hihonor.searchservice.server.systemserver;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.UDiskFileIndexTask;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;

public class UDiskFileIndexTaskTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "UDiskFileIndexTaskTrigger";
    private SearchServiceCore mSearchServiceCore;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        this.mSearchServiceCore = searchServiceCore;
        DSLog.dt(TAG, "on event");
        if (event.getEventType() == NotifyEvent.EventType.U_DISK_MOUNTED &&
                SystemUtils.isUserAuthorized(EnvUtil.getInstance().getContext())) {
            if (mSearchServiceCore == null) {
                DSLog.et(TAG, "mSearchServiceCore is null");
                return;
            }
            DSLog.dt(TAG, "before add task");
            AbstractTaskScheduler taskScheduler = mSearchServiceCore.getTaskScheduler();
            // 队列中尚无U盘文件索引任务时才添加
            if (taskScheduler.getTasks("u_disk_file_type",
                    "com.hihonor.searchservice.file").size() == 0) {
                DSLog.dt(TAG, "add U-disk file index task to task queue");
                // The volume path comes from the event params; a mount that arrives while a task
                // is already queued does not get its own task.
                UDiskFileIndexTask uDiskFileIndexTask = new UDiskFileIndexTask(
                        event.getParams().get("volumePath"));
                taskScheduler.addTasks(uDiskFileIndexTask);
            }

            // Runs even when no task was added, so an already queued task is still started.
            taskScheduler.run("u_disk_file_type", "com.hihonor.searchservice.file");
        }
    }
}
