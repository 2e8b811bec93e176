/*
 * Turns package install, uninstall, full-removal and data-clear broadcasts into notifications for
 * the search service. startTracking registers for the four actions with the package data scheme.
 * onReceive pulls the package name out of the intent data and, depending on the action, calls
 * NotifyServiceClient and, for installs, AppEnabelProcessor. Installs and uninstalls are dropped
 * when no package name can be read, and data clearing of the calendar package is not forwarded.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.systemserver.searchservice.AppEnabelProcessor;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppStateReceiver extends BroadcastReceiver {
    private static final String TAG = "AppStateReceiver";

    private static final String PKG_NAME_CALENDAR = "com.hihonor.calendar";

    private Context mContext;

    public AppStateReceiver(Context context) {
        this.mContext = context;
    }

    public void startTracking() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);

        // Package broadcasts carry the package as a package: URI, so without this scheme the
        // filter would match none of them.
        intentFilter.addDataScheme("package");
        // Not exported: these broadcasts come from the system, which still delivers to receivers
        // registered this way.
        this.mContext.registerReceiver(this, intentFilter,
            Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            DSLog.et(TAG, "intent is null,do nothing");
            return;
        }
        if (intent.getAction() == null) {
            DSLog.et(TAG, "action of intent is null,do nothing");
            return;
        }
        String packageName = getPkgName(intent);
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                DSLog.it(TAG, "received install event, package: %s", packageName);
                if (packageName == null) {
                    return;
                }
                // The install is reported to the notify service first, then to AppEnabelProcessor
                // with the reason PackageAdded and a null third argument.
                NotifyServiceClient.getInstance(mContext).onAppInstalled(packageName);
                AppEnabelProcessor.getInstance().appEnableNotify("PackageAdded", packageName, null);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                DSLog.it(TAG, "received uninstall event, package: %s", packageName);
                if (packageName == null) {
                    return;
                }
                NotifyServiceClient.getInstance(mContext).onAppUninstalled(packageName);
                // EXTRA_DATA_REMOVED is true when the uninstall also deleted the app's data, so a
                // data-clear notice follows the uninstall notice. When the extra is absent, false
                // is used and only the uninstall is sent.
                if (intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false)) {
                    NotifyServiceClient.getInstance(mContext).onAppDataClear(packageName);
                }
                break;
            case Intent.ACTION_PACKAGE_DATA_CLEARED:
                DSLog.it(TAG, "received ACTION_PACKAGE_DATA_CLEARED event, package: %s",
                    packageName);
                // The constant is compared on the left so a null package name simply fails the
                // test instead of throwing.
                if (PKG_NAME_CALENDAR.equals(packageName)) {
                    DSLog.it(TAG, "calendar app not send data_clear msg when clear data");
                    return;
                }
                NotifyServiceClient.getInstance(mContext).onAppDataClear(packageName);
                break;
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                DSLog.it(TAG, "received ACTION_PACKAGE_FULLY_REMOVED event, package: %s",
                    packageName);
                // A full removal is reported as a data clear for the package.
                NotifyServiceClient.getInstance(mContext).onAppDataClear(packageName);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the scheme-specific part of the intent data, for example com.example.app from
     * package:com.example.app, or null when the intent has no data.
     */
    private String getPkgName(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return null;
        }
        String packageName = data.getSchemeSpecificPart();
        if (packageName == null) {
            return null;
        }
        return packageName;
    }

    private static class ThreadPool {
        private static final String TAG = "ThreadPool";

        private static final int CORE_POOL_SIZE = 0;

        private static final int MAXIMUM_POOL_SIZE = 1;

        private static final long ALIVE_TIME = 1L;

        private static final int QUEUE_SIZE = Integer.MAX_VALUE;

        private static BlockingQueue mQueue = new LinkedBlockingQueue<Runnable>(QUEUE_SIZE);

        public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            ALIVE_TIME,
            TimeUnit.MINUTES,
            mQueue,
            new RejectPolicy());

        static {
            EXECUTOR.allowCoreThreadTimeOut(true);
        }

        private static class RejectPolicy implements RejectedExecutionHandler {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Log.w(TAG, "thread pool for AppStateReceiver is full, discard it");
            }
        }
    }

}
