/*
 * On each phone-idle event, at most once per seven-day window, this either builds the holiday
 * index or removes holiday entries from the calendar client's index, depending on region and the
 * network-access switch. The window is kept in shared preferences: onEvent reads the time since
 * HOLIDAY_CREATE_TIME, and trigger writes it after building, so only the build path restarts the
 * clock.
 */
package com.hihonor.searchservice.server.systemserver;

import android.os.Binder;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.SwitchControllerUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.querydsl.Query;

/**
 * Holiday index create trigger
 *
 */
public class HolidayIndexCreateTrigger implements NotifyEventManager.EventListener {

    /**
     * 604800000 ms equals 7 × 24 × 3600 × 1000, which is seven days.
     */
    private static final long THRESHOLD_TIME_INTERVAL = 604800000L;

    private static final String HOLIDAY_CREATE_TIME = "holiday_create_time";

    private static final String TAG = "HolidayIndexCreateTrigger";

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == NotifyEvent.EventType.PHONE_IDLE) {
            // Milliseconds since the holiday build time stored in the "Migrate_trigger"
            // preferences.
            long intervalTime = MigrateUtils.intervalFromLastTask("Migrate_trigger",
                    HOLIDAY_CREATE_TIME);
            // An interval of exactly seven days still returns here, so a build or cleanup needs
            // strictly more than seven days.
            if (intervalTime <= THRESHOLD_TIME_INTERVAL) {
                return;
            }
            if (SystemUtils.isChina() && SwitchControllerUtils.isNetworkAccess()) {
                DSLog.it(TAG, "Network access true");
                trigger(true);
            } else {
                DSLog.wt(TAG, "Network access or oversea false");
                // The delete branch stores no time, so once the window has passed it runs again on
                // every later idle event until the build path writes a new time.
                ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.calendar",
                        UserUtils.getBinderUserId(Binder.getCallingUid()));
                // Removes every document whose identifierType term is "holiday" from the calendar
                // client of the calling user.
                searchServiceCore.deleteByQuery(clientInfo, clientInfo.getCallingPkg(),
                        Query.of(builder -> builder.term(builder1 -> builder1.field("identifierType")
                                .value("holiday"))));
            }
        }
    }

    /**
     * holiday index create trigger
     */
    public void trigger(boolean isFirstBuild) {
        DSLog.it(TAG, "Holiday index create trigger begin.");
        int user = UserUtils.getBinderUserId(Binder.getCallingUid());
        MigrateUtils.createHolidayIndex(EnvUtil.getInstance().getContext(), user, isFirstBuild);
        // Written after createHolidayIndex returns, which restarts the seven-day window checked in
        // onEvent.
        MigrateUtils.putSpTime(HOLIDAY_CREATE_TIME);
    }
}
