/*
 * Handles APP_INSTALLED events by queuing an index update task for the installed package and then
 * running the app service task group for it at once. onEvent checks the params, stores the package
 * name and core in fields, then calls trigger, which reads those fields. Installs of the search
 * service itself are ignored. A calendar install also runs the calendar cursor generator.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.SearchableInfoUpdateIndexTask;
import com.hihonor.searchservice.server.controller.tasker.index.CalendarCursorGenerator;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.Map;

public class SearchableInfoInstallTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "SearchableInfoInstallTrigger";

    /**
     * Set on each accepted event; trigger dereferences it, so trigger must not run before a valid
     * event has set it.
     */
    private SearchServiceCore mSearchServiceCore;

    private String mAppPkgName;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        if (event.getEventType() == NotifyEvent.EventType.APP_INSTALLED) {
            Map<String, String> eventParams = event.getParams();
            if (eventParams == null) {
                DSLog.it(TAG, "event params is null");
                return;
            }

            // Both a missing key (null) and an empty value stop at the isEmpty check below.
            mAppPkgName = eventParams.get("pkgName");
            if (TextUtils.isEmpty(mAppPkgName)) {
                DSLog.it(TAG, "pkgName params is null");
                return;
            }

            if (TextUtils.equals(mAppPkgName, "com.hihonor.searchservice")) {
                DSLog.it(TAG, "not need trigger");
                return;
            }
            DSLog.it(TAG, "install pkg: " + mAppPkgName);
            this.mSearchServiceCore = searchServiceCore;
            DSLog.it(TAG, "SearchableInfoInstallTrigger trigger");
            trigger();
            // This check runs after trigger, so the calendar package still has its index task
            // queued before the cursor generator runs.
            if (mAppPkgName.equals("com.hihonor.calendar")) {
                Context context = EnvUtil.getInstance().getContext();
                CalendarCursorGenerator calendarCursorGenerator = new CalendarCursorGenerator();
                calendarCursorGenerator.call(context);
                DSLog.it(TAG, "installTrigger call suc");
            }
        }
    }

    /**
     * Queues the task, then runs the app_service_task group for that package so the task starts
     * without waiting for another schedule.
     */
    public void trigger() {
        SearchableInfoUpdateIndexTask searchableInfoUpdateIndexTask = new SearchableInfoUpdateIndexTask(
                0, mAppPkgName);
        mSearchServiceCore.getTaskScheduler().addTasks(searchableInfoUpdateIndexTask);

        // 添加任务后，主动调度
        mSearchServiceCore.getTaskScheduler()
                .run("app_service_task", searchableInfoUpdateIndexTask.getPkgName());
    }
}
