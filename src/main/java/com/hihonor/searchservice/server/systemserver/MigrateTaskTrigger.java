/*
 * On a timer phone-idle event, runs the SQL migration init for the calling user when more than
 * seven days have passed since the last run and the user is authorized. The run time is stored
 * under "last-migrate-task-time" after sqlMigrateTaskInit returns, which restarts the window.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.os.Binder;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * Sql migrate task trigger
 *
 */
public class MigrateTaskTrigger implements NotifyEventManager.EventListener {

    /**
     * 604800000 ms is seven days; an interval exactly equal to it still skips the run.
     */
    private static final long THRESHOLD_TIME_INTERVAL = 604800000L;

    private static final String TAG = "MigrateTaskTrigger";

    /**
     * Read once in the constructor and used by both the authorization check and the migration.
     */
    private final Context context;

    public MigrateTaskTrigger() {
        this.context = EnvUtil.getInstance().getContext();
    }

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == NotifyEvent.EventType.TIMER_PHONE_IDLE) {
            long intervalTime = MigrateUtils.intervalFromLastTask("Migrate_trigger",
                    "last-migrate-task-time");
            if (intervalTime <= THRESHOLD_TIME_INTERVAL) {
                return;
            }
            // An unauthorized user returns before any time is stored, so the check repeats on each
            // later timer event.
            if (!SystemUtils.isUserAuthorized(context)) {
                return;
            }
            this.trigger();
        }
    }

    /**
     * sql migrate task trigger
     */
    public void trigger() {
        DSLog.it(TAG, "sql migrate task trigger begin.");
        int user = UserUtils.getBinderUserId(Binder.getCallingUid());
        MigrateUtils.sqlMigrateTaskInit(context, user, null, false);
        MigrateUtils.putSpTime("last-migrate-task-time");
    }
}
