/*
 * On a timer phone-idle event, runs SmsCursorGenerator for the calling user when more than seven
 * days have passed since "mms_trigger_time" and the user is authorized. The time is stored after
 * every attempt. A call that throws a RuntimeException is therefore logged and not retried until
 * the next seven-day window.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.os.Binder;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.index.SmsCursorGenerator;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * Mms migrate trigger
 *
 */
public class MmsMigrateTrigger implements NotifyEventManager.EventListener {

    /**
     * 604800000 ms is seven days; an interval exactly equal to it still skips the call.
     */
    private static final long THRESHOLD_TIME_INTERVAL = 604800000L;

    private static final String TAG = "MmsMigrateTrigger";

    /**
     * Taken once at construction and passed to both the authorization check and the generator.
     */
    private final Context context;

    public MmsMigrateTrigger() {
        this.context = EnvUtil.getInstance().getContext();
    }

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == NotifyEvent.EventType.TIMER_PHONE_IDLE) {
            long intervalTime = MigrateUtils.intervalFromLastTask("Migrate_trigger",
                    "mms_trigger_time");
            if (intervalTime <= THRESHOLD_TIME_INTERVAL) {
                return;
            }
            if (!SystemUtils.isUserAuthorized(context)) {
                return;
            }
            this.trigger();
        }
    }

    /**
     * trigger
     *
     */
    public void trigger() {
        int user = UserUtils.getBinderUserId(Binder.getCallingUid());
        try {
            new SmsCursorGenerator().call(context, user, true);
            DSLog.it(TAG, "call mms, user: " + user);
        } catch (RuntimeException ex) {
            DSLog.et(TAG, "call mms migrate userSwitch false");
        }
        MigrateUtils.putSpTime("mms_trigger_time");
    }
}
