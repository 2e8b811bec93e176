/*
 * Android Service entry point. onCreate stores the application context and starts the shared
 * AndroidStartup, and onBind then returns one of that startup's three binder stubs, chosen by the
 * suffix of the intent action. onStartCommand reruns the startup's upgrade sequence when the start
 * intent marks a user switch. onUnbind tears down ClipManager on the default executor when an app
 * client unbinds.
 */
package com.hihonor.searchservice.server;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.ability.clip.ClipManager;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * Search service entrance
 *
 */
public class SearchService extends Service {
    private static final String TAG = "SearchService";
    private static final String COMMAND_TYPE_MAGIC = "MAGIC";
    private static final String COMMAND_TYPE_APP = "APP";
    private static final String COMMAND_TYPE_NOTIFY = "NOTIFY";
    /**
     * One static startup is shared by every callback below: onCreate starts it, onStartCommand
     * triggers its upgrade, and onBind reads its stubs.
     */
    public static final AndroidStartup STARTUP = new AndroidStartup();

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        // The context is set before start so that startup code reading it from EnvUtil finds it.
        EnvUtil.getInstance().setContext(context);
        DSLog.it(TAG, "onCreate is invoked, version: %s",
                DeviceUtil.getVersionName(context));
        STARTUP.start();
    }

    @Override
    public void onDestroy() {
        DSLog.it(TAG, "onDestroy is invoked");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            DSLog.it(TAG, "onStartCommand is invoked, service upgrade");
            // A null intent, as on a sticky restart, returns START_STICKY without running the
            // upgrade.
            if (intent == null) {
                DSLog.it(TAG, "intent is null and not upgrade!");
                return START_STICKY;
            }
            if (intent.getBooleanExtra("IS_USER_SWITCHED", false)) {
                DSLog.it(TAG, "isUserSwitched");
                // The mms trigger time is reset to 0 before the upgrade sequence is rerun.
                MigrateUtils.putSpTime("mms_trigger_time", 0L);
                STARTUP.upgrade();
            }
        } catch (ActivityNotFoundException | IndexOutOfBoundsException
                | ClassCastException | NullPointerException exception) {
            DSLog.wt(TAG, "onStartCommand exception: " + exception.getMessage());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        if (action == null) {
            DSLog.et(TAG, "onBind intent action is null");
            return null;
        }
        // Matching is by suffix, so any action ending in MAGIC, APP or NOTIFY selects that stub. A
        // stub that has not been created yet yields null.
        if (action.endsWith(COMMAND_TYPE_MAGIC)) {
            DSLog.it(TAG, "onBind intent action is magic");
            return STARTUP.getMagicSearchServiceStub() != null
                    ? STARTUP.getMagicSearchServiceStub().asBinder() : null;
        } else if (action.endsWith(COMMAND_TYPE_APP)) {
            DSLog.it(TAG, "onBind intent action is app");
            return STARTUP.getSearchServiceStub() != null
                    ? STARTUP.getSearchServiceStub().asBinder() : null;
        } else if (action.endsWith(COMMAND_TYPE_NOTIFY)) {
            DSLog.it(TAG, "onBind intent action is notify");
            return STARTUP.getNotifySearchServiceStub() != null
                    ? STARTUP.getNotifySearchServiceStub().asBinder() : null;
        } else {
            DSLog.et(TAG, "error intent type: " + action);
            return null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        String action = intent.getAction();
        // Only APP clients trigger the ClipManager teardown, which runs on the default executor.
        if (action != null && action.endsWith("APP")) {
            DSLog.it(TAG, "onUnBind:" + intent);
            Task.DEFAULT_EXECUTOR.execute(() -> ClipManager.getInstance().destroy());
        }
        return super.onUnbind(intent);
    }
}
