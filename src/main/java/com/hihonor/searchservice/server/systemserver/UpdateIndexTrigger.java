/*
 * On a phone idle event, tells the task scheduler to run the update index task group for three
 * packages: app service, recovered apps and launcher. The trigger only runs tasks that are already
 * in the scheduler and adds none itself.
 */
package com.hihonor.searchservice.server.systemserver;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;

public class UpdateIndexTrigger implements NotifyEventManager.EventListener {
    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        if (event.getEventType() == NotifyEvent.EventType.PHONE_IDLE) {
            DSLog.it("UpdateIndexTrigger", "update index task trigger begin.");
            AbstractTaskScheduler taskScheduler = searchServiceCore
                    .getTaskScheduler();
            // 调度应用服务、恢复应用和桌面启动器的更新索引任务
            taskScheduler.run("update_index_task", "com.hihonor.searchservice.appservice");
            taskScheduler.run("update_index_task", "com.hihonor.android.recovery_apps");
            taskScheduler.run("update_index_task", "com.hihonor.android.launcher");
        }
    }
}
