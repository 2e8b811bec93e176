/*
 * During component initialization, if the current user is authorized, asks the core task scheduler
 * to run "db_migrate_task" for the launcher domain; otherwise it does nothing.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * AppDatabase task initialize
 *
 */
public class AppDatabaseTaskInitialize extends InitializeableComponent {
    private static final String TAG = "AppDatabaseTaskInitialize";

    @Override
    protected void doInit() {
        // Returning early here means no migration task is scheduled for an unauthorized user.
        if (!SystemUtils.isUserAuthorized(EnvUtil.getInstance().getContext())) {
            return;
        }
        DSLog.it(TAG, "AppDatabase task trigger begin.!");
        getComponent(SearchServiceCore.class).getTaskScheduler().run("db_migrate_task",
                "com.hihonor.android.launcher");
    }
}
