/*
 * Watches app switches that involve the two monitored packages and pauses or resumes the shared
 * file-event queue in FileEventHandler. run builds a notifier that forwards each Bundle to call
 * and registers it through ActivityManagerAdapter with the package list. onDestroy unregisters the
 * same notifier. call reads fromPackage and toPackage and picks pause, resume or nothing.
 */
package com.hihonor.systemserver.searchservice;

import android.os.Bundle;

import com.hihonor.android.app.IHwActivityNotifierEx;
import com.hihonor.searchservice.logger.DSLog;

import java.util.Arrays;
import java.util.List;

/**
 * App start monitor
 */
public class AppStartupMonitor {
    private static final String TAG = "AppStartupMonitor";

    private static final String PHOTOS_PKG_NAME = "com.hihonor.photos";

    private static final String CAMERA_PKG_NAME = "com.hihonor.camera";

    private static final List<String> MONITOR_PKG_LIST = Arrays.asList(PHOTOS_PKG_NAME, CAMERA_PKG_NAME);

    private IHwActivityNotifierEx mNotifier;

    private AppStartupMonitor() {
    }

    /**
     * App start monitor instance
     *
     * @return app start monitor instance
     */
    public static AppStartupMonitor getInstance() {
        return AppStartupMonitor.SingletonHolder.INSTANCE;
    }

    /**
     * start app startup monitor
     */
    public void run() {
        DSLog.it(TAG, "start run app_monitor");
        // The notifier is kept in mNotifier so onDestroy can unregister the same object.
        mNotifier = new IHwActivityNotifierEx() {
            @Override
            public void call(Bundle bundle) {
                AppStartupMonitor.this.call(bundle);
            }
        };
        ActivityManagerAdapter.registerAppSwitchNotifier(mNotifier, MONITOR_PKG_LIST);
    }

    private void call(Bundle bundle) {
        if (bundle == null) {
            DSLog.wt(TAG, "extras is null!");
            return;
        }
        String fromApp = bundle.getString("fromPackage");
        String toApp = bundle.getString("toPackage");
        DSLog.dt(TAG, "fromApp: %s, toApp:%s", fromApp, toApp);
        // Entering a monitored app pauses queue execution, and leaving one resumes it and runs the
        // pending work. Example: a switch from one monitored package to the other makes startup
        // true, so the queue stays paused and exitApp is not checked.
        if (startup(fromApp, toApp)) {
            DSLog.it(TAG, "%s foreground", toApp);
            FileEventHandler.FILE_OPERATE_BUFFER_QUEUE.setPauseExec(true);
        } else if (exitApp(fromApp, toApp)) {
            DSLog.it(TAG, "%s background", fromApp);
            FileEventHandler.FILE_OPERATE_BUFFER_QUEUE.setPauseExec(false);
            FileEventHandler.FILE_OPERATE_BUFFER_QUEUE.execute();
        }
    }

    private boolean startup(String fromApp, String toApp) {
        // A null toApp is not in the list, so equals is reached only for a non-null name. A switch
        // within one package counts as neither start nor exit.
        return MONITOR_PKG_LIST.contains(toApp) && !toApp.equals(fromApp);
    }

    private boolean exitApp(String fromApp, String toApp) {
        return MONITOR_PKG_LIST.contains(fromApp) && !fromApp.equals(toApp);
    }

    public void onDestroy() {
        // Unregisters only when run has created a notifier.
        if (mNotifier != null) {
            ActivityManagerAdapter.unRegisterAppSwitchNotifier(mNotifier);
        }
    }

    private static class SingletonHolder {
        private static final AppStartupMonitor INSTANCE = new AppStartupMonitor();
    }
}
