/*
 * Detects a change in the launcher mode and starts a migration task for the launcher package when
 * it changes. On init it reads the last recorded mode from private SharedPreferences, asks
 * AppCursorGenerator for the current mode, and stops if both match. Otherwise it stores the new
 * mode and then creates the migration task.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;

import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

public class LauncherStyleObserver extends InitializeableComponent {

    private static final String TAG = "LauncherStyleObserver";
    private static final String LAUNCHER_MODE = "LauncherType";

    private Context context;

    public LauncherStyleObserver() {
        context = EnvUtil.getInstance().getContext();
    }

    @Override
    protected void doInit() {
        // The user id is derived from the Binder calling uid at init time.
        int userId = UserUtils.getBinderUserId(Binder.getCallingUid());
        SharedPreferences sharedPreferences = context
            .getSharedPreferences(LAUNCHER_MODE, Context.MODE_PRIVATE);
        String oldMode = sharedPreferences.getString(LAUNCHER_MODE, null);
        String currentMode = AppCursorGenerator.call(context, userId);

        // A null current mode never matches, so it is always treated as a change and triggers a
        // migration.
        if (!(currentMode == null) && currentMode.equals(oldMode)) {
            DSLog.it(TAG, "no change: " + currentMode);
            return;
        }

        DSLog.it(TAG, oldMode + "change to: " + currentMode);
        // commit writes synchronously, so the new mode is stored before the migration task is
        // created.
        sharedPreferences.edit().putString(LAUNCHER_MODE, currentMode).commit();
        MigrateUtils.createMigrateTask("com.hihonor.android.launcher", userId);
    }
}
