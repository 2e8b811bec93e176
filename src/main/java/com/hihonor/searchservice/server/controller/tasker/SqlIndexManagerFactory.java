/*
 * Maps a source package name to the SQL index manager that handles that data, built fresh with the
 * given scheduler and context on each call. An empty or null name, or any unlisted package, yields
 * an empty Optional, which callers must handle. Nothing is cached, so two calls for the same
 * package return two separate managers.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.index.AppSqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.CalendarSqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.ContactsSqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.EmailSqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.HolidaySqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.ISqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.MmsSqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.SettingsSqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.SmsSqlIndexManager;

import java.util.Optional;

/**
 * 各聚合类型的索引处理器工厂
 *
 */
public class SqlIndexManagerFactory {
    private static final String TAG = "SqlIndexManagerFactory";

    private SqlIndexManagerFactory() {

    }

    /**
     * Example: "com.android.providers.calendar" returns a CalendarSqlIndexManager, while an
     * unknown package returns Optional.empty().
     */
    public static Optional<ISqlIndexManager> getIndexManager(String pkgName, Context context, AbstractTaskScheduler scheduler) {
        // TextUtils.isEmpty also covers null, which matters because a switch on a null String
        // throws NullPointerException.
        if (TextUtils.isEmpty(pkgName)) {
            DSLog.it(TAG, "pkgName is empty!");
            return Optional.empty();
        }

        switch (pkgName) {
            case "com.hihonor.android.launcher":
                return Optional.of(new AppSqlIndexManager(scheduler, context));
            case "com.hihonor.mms":
                return Optional.of(new SmsSqlIndexManager(scheduler, context));
            // The telephony provider package maps to the MMS manager, while the messaging app's
            // package above maps to the SMS manager.
            case "com.android.providers.telephony":
                return Optional.of(new MmsSqlIndexManager(scheduler, context));
            case "com.android.providers.calendar":
                return Optional.of(new CalendarSqlIndexManager(scheduler, context));
            case "com.android.providers.contacts":
                return Optional.of(new ContactsSqlIndexManager(scheduler, context));
            case "com.hihonor.email":
                return Optional.of(new EmailSqlIndexManager(scheduler, context));
            case "com.hihonor.calendar.holiday":
                return Optional.of(new HolidaySqlIndexManager(scheduler, context));
            case "com.android.settings":
                return Optional.of(new SettingsSqlIndexManager(scheduler, context));
            // Unrecognized packages get no manager rather than an exception.
            default:
                return Optional.empty();
        }
    }
}
