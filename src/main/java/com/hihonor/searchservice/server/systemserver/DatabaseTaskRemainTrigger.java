/*
 * On each TIMER_PHONE_IDLE event, asks the scheduler to run db_migrate_task for five fixed
 * packages. There is no time limit, so every idle timer event repeats all five runs.
 */
package com.hihonor.searchservice.server.systemserver;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;

/**
 * DatabaseTaskRemainTrigger
 */
public class DatabaseTaskRemainTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = DatabaseTaskRemainTrigger.class.getSimpleName();

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        if (event.getEventType() == NotifyEvent.EventType.TIMER_PHONE_IDLE) {
            trigger(searchServiceCore);
        }
    }

    private void trigger(SearchServiceCore searchServiceCore) {
        DSLog.it(TAG, "Database task trigger begin.");
        AbstractTaskScheduler taskProvider = searchServiceCore.getTaskScheduler();
        // The runs are requested in this fixed order, launcher first and the app service last;
        // this method adds no tasks and only calls run.
        taskProvider.run("db_migrate_task", "com.hihonor.android.launcher");
        taskProvider.run("db_migrate_task", "com.android.settings");
        taskProvider.run("db_migrate_task", "com.android.providers.contacts");
        taskProvider.run("db_migrate_task", "com.hihonor.android.recovery_apps");
        taskProvider.run("db_migrate_task", "com.hihonor.searchservice.appservice");
    }
}
