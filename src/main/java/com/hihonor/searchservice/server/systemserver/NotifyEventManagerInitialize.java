/*
 * Wires event handling at startup. doInit takes the NotifyEventManager singleton and registers
 * each trigger for the event types it handles. It also adds an inline listener that turns a
 * package-database change event into an indexing task. That listener checks the event parameters,
 * builds a PkgDataBaseChangedTask for the current user, queues it on the core's task scheduler,
 * and then starts a run of that scheduler for the package.
 */
package com.hihonor.searchservice.server.systemserver;

import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent.EventType;
import com.hihonor.searchservice.server.controller.tasker.PkgDataBaseChangedTask;
import com.hihonor.searchservice.server.controller.tasker.SqliteDBIndexTask;
import com.hihonor.searchservice.server.util.UserUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registers the trigger listeners with NotifyEventManager, each for the event types it handles.
 * Changes to an app's database are queued as a PkgDataBaseChangedTask and run at once.
 */
public class NotifyEventManagerInitialize extends InitializeableComponent {
    private static final String TAG = "NotifyEventManagerInitialize";

    @Override
    protected void doInit() {
        NotifyEventManager manager = NotifyEventManager.getInstance();
        // One single-element list is shared by all eight phone-idle registrations below.
        List<EventType> phoneIdle = Collections.singletonList(EventType.PHONE_IDLE);
        manager.registerListener(phoneIdle, new IndexTaskScheduleTrigger());
        manager.registerListener(phoneIdle, new FullDiskFileIndexTaskTrigger());
        manager.registerListener(phoneIdle, new FullDiskFileContentTaskTrigger());
        manager.registerListener(phoneIdle, new HolidayIndexCreateTrigger());
        manager.registerListener(phoneIdle, new IndexRebuildTrigger());
        manager.registerListener(phoneIdle, new UpdateAbValueTrigger());
        manager.registerListener(phoneIdle, new UpdateIndexTrigger());
        manager.registerListener(phoneIdle, new ForceMergeIndexTrigger());

        // Same pattern for the timer-idle event, shared by the five registrations that follow.
        List<EventType> timerIdle = Collections.singletonList(EventType.TIMER_PHONE_IDLE);
        manager.registerListener(timerIdle, new CheckIndexTrigger());
        manager.registerListener(timerIdle, new DatabaseTaskRemainTrigger());
        manager.registerListener(timerIdle, new MigrateTaskTrigger());
        manager.registerListener(timerIdle, new MmsMigrateTrigger());
        manager.registerListener(timerIdle, new IndexExceptionCheckTrigger());

        // One trigger covers four package lifecycle types, so any of them reaches
        // AppTaskScheduleTrigger.
        manager.registerListener(Arrays.asList(EventType.APP_INSTALLED, EventType.PACKAGE_ADD,
                EventType.PACKAGE_REMOVE, EventType.PACKAGE_CHANGED), new AppTaskScheduleTrigger());
        manager.registerListener(Collections.singletonList(EventType.APP_INSTALLED),
                new SearchableInfoInstallTrigger());
        manager.registerListener(Collections.singletonList(EventType.APP_UNINSTALLED),
                new SearchableInfoUninstallTrigger());
        manager.registerListener(Collections.singletonList(EventType.APP_DATA_CLEAR), new AppDataClearTrigger());
        manager.registerListener(Collections.singletonList(EventType.CLONE_COMPLETE), new CloneCompleteTrigger());
        manager.registerListener(Collections.singletonList(EventType.LOCALE_CHANGE),
                new LanguageChangeMigrateTaskTrigger());
        manager.registerListener(Arrays.asList(EventType.UI_MODE_CHANGED, EventType.CONFIG_CHANGE),
                new LauncherConfigChangeTrigger());
        manager.registerListener(Collections.singletonList(EventType.USER_SWITCHED), new UserSwitchTrigger());
        manager.registerListener(Collections.singletonList(EventType.U_DISK_MOUNTED), new UDiskFileIndexTaskTrigger());
        manager.registerListener(Collections.singletonList(EventType.U_DISK_UNMOUNTED), new UDiskUnmountedTrigger());
        manager.registerListener(Collections.singletonList(EventType.ROM_UPGRADE), new RomUpgradeTrigger());

        // The inline listener gets the core whose scheduler runs the task and the event carrying
        // pkgName, ids and op.
        manager.registerListener(Collections.singletonList(EventType.PKG_DATABASE_CHANGED), (core, event) -> {
            Map<String, String> params = event.getParams();
            // pkgName must be non-empty, and ids must be present but may be empty. op is not
            // checked here: a missing or non-numeric op makes Integer.parseInt throw
            // NumberFormatException, which is caught below.
            if (params == null || TextUtils.isEmpty(params.get("pkgName")) || params.get("ids") == null) {
                DSLog.wt(TAG, "database changed event without package or ids");
                return;
            }
            String pkgName = params.get("pkgName");
            PkgDataBaseChangedTask task;
            try {
                // ids is split on commas, so "3,7,12" becomes ["3","7","12"], and an empty ids
                // string becomes one empty id. The ids form a single item with null as its second
                // argument.
                task = new PkgDataBaseChangedTask(pkgName, Collections.singletonList(new SqliteDBIndexTask.Item(
                        Arrays.asList(params.get("ids").split(",")), null)), Integer.parseInt(params.get("op")));
            } catch (NumberFormatException e) {
                DSLog.wt(TAG, "database changed event with bad op: %s", params.get("op"));
                return;
            }
            // The task takes the user current when the event is handled, not a user carried by the
            // event.
            task.setUserId(UserUtils.getCurrentUserId());
            core.getTaskScheduler().addTasks(task);
            // Called after addTasks, so the new task is already queued when this run for the
            // package starts.
            core.getTaskScheduler().run("database_changed_task", pkgName);
        });
    }
}
