/*
 * Starts the app in each of its processes: the process name read for this pid decides the setup.
 * In the process named by PROCESS_NAME it sets up logging with a ":Monitor" tag suffix, gives
 * EnvUtil the application context and starts FileObserverService. Any other process only sets up
 * logging. Both paths then log the version name.
 */
package com.hihonor.searchservice;

import android.app.Application;
import android.content.Intent;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.AndroidLogAdapter;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.systemserver.searchservice.FileObserverService;

/**
 * 不精简版服务
 */
public class FullHnSearchService extends Application {
    private static final String TAG = "HnSearchService";
    private static final String PROCESS_NAME = "com.hihonor.searchservice.monitor";

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = SystemUtils.getProcessName(getApplicationContext(), android.os.Process.myPid());

        // onCreate runs once in every process of the app, so only the monitor process starts the
        // file observer service.
        if (PROCESS_NAME.equals(processName)) {
            DSLog.init(TAG + ":Monitor", 1, new AndroidLogAdapter(), SystemUtils.isDebugLogOn());
            // The context is handed to EnvUtil before the service is started.
            EnvUtil.getInstance().setContext(getApplicationContext());
            Intent monitorIntent = new Intent(getApplicationContext(), FileObserverService.class);
            DSLog.it(TAG, "monitor process boot...");
            startService(monitorIntent);
        } else {
            DSLog.init(TAG, 1, new AndroidLogAdapter(), SystemUtils.isDebugLogOn());
        }

        DSLog.it(TAG, "version: %s", DeviceUtil.getVersionName(getApplicationContext()));
    }
}
