/*
 * Handles phone-idle events in three steps: an index storage report at most once a day, a contacts
 * index rebuild once per app version, and registration of a policy callback that starts and stops
 * background content parsing. When PolicyService calls start, the callback sets the shared
 * FileContentParseForAndroidTask.canRun flag and launches a file content parse task for each
 * content-parser domain that is not already running. When it calls stop, the callback clears that
 * flag, stops those tasks and halts any running force-merge task. Report and migration markers are
 * kept in shared preferences.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.TaskCompletion;
import com.hihonor.searchservice.basic.server.controller.tasker.TaskProgress;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.dfx.util.SharedPreferencesUtil;
import com.hihonor.searchservice.server.controller.policy.PolicyService;
import com.hihonor.searchservice.server.controller.tasker.FileContentParseForAndroidTask;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Index task schedule trigger
 *
 */
public class IndexTaskScheduleTrigger implements NotifyEventManager.EventListener {
    /**
     * Preference file and key for the last storage report time in epoch milliseconds; 0 means no
     * report has been made yet.
     */
    private static final String SP_FILE_NAME = "task_trigger";
    private static final String SP_KEY_NAME = "last_storage_report_time";

    // record the version of contacts migrate task
    private static final String CONTACTS_MIGRATE_VERSION_KEY = "contact_migrate_version";
    /**
     * Contacts migration is only considered while the last version code is at or below this value.
     */
    private static final long CONTACT_MIGRATE_VERSION = 1402002105L;

    private static final String TAG = "IndexTaskScheduleTrigger";

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == NotifyEvent.EventType.PHONE_IDLE) {
            DSLog.it(TAG, "phone_idle trigger");
            // This check also records the current time, so the report runs at most once a day even
            // if the report itself fails.
            if (isTimeToReport()) {
                DataReportUtil.indexStorageMonitorReport("com.hihonor.searchservice", searchServiceCore);
            }
            Context context = EnvUtil.getInstance().getContext();
            // A null context or a locked user defers the rebuild to a later idle event. The
            // version is stored only after the task is created, so the rebuild runs once per
            // version code.
            if (context != null && UserUtils.isUserUnlocked(context) &&
                    isMigrateContact()) {
                DSLog.it(TAG, "user unlock, rebuild contacts index");
                MigrateUtils.createMigrateTask("com.android.providers.contacts",
                        UserUtils.getCurrentUserId(), null);
                SharedPreferencesUtil.setPreference("Migrate_trigger", CONTACTS_MIGRATE_VERSION_KEY,
                        MigrateUtils.getLastVersionCode());
            }
            // Called on each idle event, so the callback is replaced and the policy is registered
            // again every time.
            this.init(searchServiceCore);
        }
    }

    private boolean isMigrateContact() {
        boolean needMigrate = false;
        // Example: with a stored value of 0 and a last version code at or below the constant, this
        // returns true; once the rebuild stores that code, it returns false until the code
        // changes.
        if (MigrateUtils.getLastVersionCode() <= CONTACT_MIGRATE_VERSION) {
            Long migrateVersion = (Long)SharedPreferencesUtil.getPreference("Migrate_trigger",
                    CONTACTS_MIGRATE_VERSION_KEY, 0L);
            // Null covers a missing stored value; any stored value other than the current last
            // version code, including the default 0, asks for migration.
            if (migrateVersion == null || migrateVersion != MigrateUtils.getLastVersionCode()) {
                needMigrate = true;
            }
        }
        return needMigrate;
    }

    /**
     * 添加任务
     */
    public void init(SearchServiceCore searchServiceCore) {
        DSLog.it(TAG, "init");
        PolicyService.setPolicyCallback(new PolicyService.PolicyCallback() {
            @Override
            public void start() {
                DSLog.it(TAG, "start ...");
                // The shared static flag is set before any task is launched, and stop clears it
                // before stopping them.
                FileContentParseForAndroidTask.canRun = true;
                List<String> domains = MigrateUtils.getContentParserDomain();
                DSLog.dt(TAG, "domains: " + domains);
                if (domains.isEmpty()) {
                    DSLog.dt(TAG, "domains size < 1.");
                    return;
                }
                for (String domain : domains) {
                    // A domain whose task reports the status "running" is skipped, so a second
                    // parse does not start for it.
                    TaskProgress taskProgress = searchServiceCore.getTaskScheduler().getTaskProgress("file_content_parse_task", domain);
                    if (taskProgress != null && taskProgress.getStatus().equals("running")) {
                        DSLog.it(TAG, "file content parse task: " + domain + " is  already running skip");
                        continue;
                    }
                    DSLog.it(TAG, "run file content parse task: " + domain);
                    searchServiceCore.getTaskScheduler().run("file_content_parse_task", domain, new TaskCompletion() {
                        @Override
                        public void onComplete(int complete, int failed, long cost) {
                            // A run that neither completed nor failed anything is not reported.
                            if (complete > 0 || failed > 0) {
                                long cur = System.currentTimeMillis();
                                // The start time is rebuilt as now minus cost. For example, a cost
                                // of 3000 at now 10000 reports the span from 7000 to 10000.
                                DataReportUtil.contentAnalysisReport(cur - cost, cur, domain);
                            }
                        }
                    });
                }
            }

            @Override
            public void stop() {
                DSLog.it(TAG, "stop ...");
                FileContentParseForAndroidTask.canRun = false;
                FileContentParseForAndroidTask.stopService();
                // Re-reads the domain list at stop time, so it stops the domains current now, not
                // the ones start saw.
                List<String> domains = MigrateUtils.getContentParserDomain();
                for (String domain : domains) {
                    searchServiceCore.getTaskScheduler().stop("file_content_parse_task", domain);
                }
                // The force-merge task is looked up under the service's own package and stopped
                // only if one is running.
                IndexTask task = searchServiceCore.getTaskScheduler().getRunningTask("force_merge_index_task", "com.hihonor.searchservice");
                if (task != null) {
                    DSLog.it(TAG, "stop merging index ...");
                    task.stop();
                }
            }
        });
        PolicyService.registerPolicy();
    }

    private boolean isTimeToReport() {
        // A stored value that is not a Long makes this return false and writes nothing.
        Object object = SharedPreferencesUtil.getPreference(SP_FILE_NAME, SP_KEY_NAME, 0L);
        long currentTime = System.currentTimeMillis();
        if (!(object instanceof Long)) {
            return false;
        }
        long lastReportTime = (long) object;
        // The first call with no stored time records the time and reports at once.
        if (lastReportTime == 0) {
            updateDelTime(System.currentTimeMillis());
            DSLog.it(TAG, "first report");
            return true;
        } else if ((currentTime - lastReportTime) > TimeUnit.DAYS.toMillis(1)) {
            updateDelTime(System.currentTimeMillis());
            DSLog.it(TAG, "can report, lastReportTime:%s", lastReportTime);
            return true;
        }
        return false;
    }

    /**
     * update delTime
     */
    public static void updateDelTime(long curTime) {
        // Overwrites the last storage report time that isTimeToReport compares against.
        SharedPreferencesUtil.setPreference(SP_FILE_NAME, SP_KEY_NAME, curTime);
    }

}
