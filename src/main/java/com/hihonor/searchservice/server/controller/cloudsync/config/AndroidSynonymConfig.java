/*
 * Synonym config stored in the app's file directory from FileUtils. Each update from the cloud
 * queues migrate-update tasks for three fixed package sources under the calling user, so those
 * sources are migrated again with the new synonyms in place.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import android.os.Binder;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ConfigFileBean;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.SynonymConfig;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.UserUtils;

import java.util.Map;

/**
 * android上获取客户端配置文件的目录
 *
 */
public class AndroidSynonymConfig extends SynonymConfig {
    private static final String TAG = "AndroidSynonymConfig";

    @Override
    protected String getConfigDir() {
        return FileUtils.getDirectory().getPath();
    }

    @Override
    protected void onUpdate(ConfigFileBean<Map<String, String[]>> newConfig) {
        DSLog.dt(TAG, "SynonymConfig onUpdate");
        // The user id comes from the Binder caller's uid, so tasks run for whichever user
        // triggered the update; outside a Binder call this is the process's own uid.
        int userId = UserUtils.getBinderUserId(Binder.getCallingUid());
        MigrateUtils.createMigrateUpdateTask("com.hihonor.android.launcher", userId);
        MigrateUtils.createMigrateUpdateTask("com.hihonor.searchservice.appservice", userId);
        MigrateUtils.createMigrateUpdateTask("com.hihonor.android.recovery_apps", userId);
    }
}
