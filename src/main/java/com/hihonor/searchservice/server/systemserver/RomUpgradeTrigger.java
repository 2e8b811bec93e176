/*
 * Runs index maintenance after a system upgrade on a background thread. On lite builds it first
 * marks settings as upgrading. It then waits for user authorization, and on lite builds with an
 * empty launcher cache properties file it asks the notify client to report a config change. Next
 * it acquires a power resource and lets doUpgrade create the migration tasks. Every task shares
 * one completion callback that releases that resource. The event type is not checked, so any event
 * routed here starts this work.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.os.Binder;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.TaskCompletion;
import com.hihonor.searchservice.basic.server.framework.thread.SafeThread;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.engine.common.ability.clip.BinaryCategoryModelUtil;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.PowerKitUtil;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.PropertiesEx;
import com.hihonor.systemserver.searchservice.MagicSearchServiceStub;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

import java.io.File;

public class RomUpgradeTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "RomUpgradeTrigger";

    /**
     * Upgrades whose last recorded version code is at or below this value also rebuild the
     * launcher index in doUpgrade.
     */
    private static final long LAUNCHER_MIGRATE_VERSION = 1402002105;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        Context context = EnvUtil.getInstance().getContext();
        new SafeThread("romUpgrade", () -> {
            try {
                if (SystemUtils.isLite()) {
                    MagicSearchServiceStub.settingUpgrading("lite rom upgrade");
                }
                // Polls every ten seconds; an interrupt during the sleep ends the thread through
                // the catch below, and no task is created.
                while (!SystemUtils.isUserAuthorized(context)) {
                    DSLog.wt(TAG, "wait for pass oobe");
                    Thread.sleep(10000L);
                }
                if (SystemUtils.isLite() && PropertiesEx.fromFile(
                        context.getFilesDir() + File.separator + "com.hihonor.android.launcher.cache").isEmpty()) {
                    DSLog.it(TAG, "lite init launcher index");
                    NotifyServiceClient.getInstance(context).configChanged();
                }
                int userId = UserUtils.getBinderUserId(Binder.getCallingUid());
                PowerKitUtil.acquireResource(context, "com.hihonor.searchservice", 2);
                DSLog.it(TAG, "start romUpgrade task");
                // The completion passed here is handed to each task doUpgrade creates, and it
                // releases the resource acquired above.
                doUpgrade(userId,
                        (key, result, msg) -> PowerKitUtil.releaseResource(context, "com.hihonor.searchservice"));
            } catch (InterruptedException interruptedException) {
                DSLog.et(TAG, "rom upgrade error:" + interruptedException.getMessage());
            }
        }).start();
    }

    private void doUpgrade(int userId, TaskCompletion taskCompletion) {
        // update model file
        BinaryCategoryModelUtil.updateModelFile();
        // 用户应用恢复建立的索引需要重新建立
        MigrateUtils.createRecoverAppMigrateTask(userId, taskCompletion);
        // 系统帕克表迁移（应用服务迁移可以和帕克表迁移一起迁移）
        MigrateUtils.createSearchableInfoMigrateTask(userId, taskCompletion);
        // 最近版本号低于启动器的版本升级，启动器的索引需要迁移
        if (MigrateUtils.getLastVersionCode() <= LAUNCHER_MIGRATE_VERSION) {
            DSLog.it(TAG, "rebuild launcher index");
            MigrateUtils.createMigrateTask(
                    "com.hihonor.android.launcher",
                    userId,
                    taskCompletion,
                    true,
                    false);
        }
    }
}
