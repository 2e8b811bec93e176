/*
 * Handles APP_UNINSTALLED events the same way the install trigger handles installs. It checks the
 * pkgName param and skips the search service's own package. It stores the package and core in
 * fields, queues an index update task built with 2 as its first argument (the install trigger
 * passes 0), and runs the app service task group for that package at once.
 */
package com.hihonor.searchservice.server.systemserver;

import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.tasker.SearchableInfoUpdateIndexTask;

import java.util.Map;

public class SearchableInfoUninstallTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "SearchableInfoUninstallTrigger";

    private SearchServiceCore mSearchServiceCore;

    private String mAppPkgName;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        if (event.getEventType() == NotifyEvent.EventType.APP_UNINSTALLED) {
            Map<String, String> eventParams = event.getParams();
            if (eventParams == null) {
                DSLog.it(TAG, "event params is null");
                return;
            }

            mAppPkgName = eventParams.get("pkgName");
            if (TextUtils.isEmpty(mAppPkgName)) {
                DSLog.it(TAG, "pkgName params is null");
                return;
            }

            if (TextUtils.equals(mAppPkgName, "com.hihonor.searchservice")) {
                DSLog.it(TAG, "not need trigger");
                return;
            }
            DSLog.it(TAG, "uninstall pkg: " + mAppPkgName);
            this.mSearchServiceCore = searchServiceCore;
            DSLog.it(TAG, "SearchableInfoUninstallTrigger trigger");
            trigger();
        }
    }

    /**
     * Reads the mSearchServiceCore and mAppPkgName fields set by onEvent; before an accepted event
     * the core is still null.
     */
    public void trigger() {
        SearchableInfoUpdateIndexTask searchableInfoUpdateIndexTask = new SearchableInfoUpdateIndexTask(
                2, mAppPkgName);
        mSearchServiceCore.getTaskScheduler()
                .addTasks(searchableInfoUpdateIndexTask);

        // 添加任务后，主动调度
        mSearchServiceCore.getTaskScheduler()
                .run("app_service_task", searchableInfoUpdateIndexTask.getPkgName());
    }
}
