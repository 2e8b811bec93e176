/*
 * Reacts to a launcher load-state broadcast by rescanning apps. Once the device has been up for at
 * least a minute, it also tells NotifyServiceClient that the configuration changed. startTracking
 * registers the receiver, and nothing happens until it is called.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.systemserver.searchservice.AppEnabelProcessor;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

public class ConfigChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "ConfigChangeReceiver";

    private static final String LAUNCHER_ACTION =
        "com.hihonor.launcher.loadstate.change.noification";

    private static final String PERMISSION =
        "com.hihonor.searchservice.permission.LAUNCHER_STATE_BROADCAST";

    private Context mContext;

    public ConfigChangeReceiver(Context context) {
        this.mContext = context;
    }

    public void startTracking() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LAUNCHER_ACTION);
        // Delivery is limited to senders holding PERMISSION, while the exported flag admits
        // broadcasts from other apps.
        this.mContext.registerReceiver(this, intentFilter, PERMISSION, null,
            Context.RECEIVER_EXPORTED);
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
        if (LAUNCHER_ACTION.equals(intent.getAction())) {
            // Without user authorization, neither the scan nor the notification runs.
            if (!SystemUtils.isUserAuthorized(mContext)) {
                return;
            }
            // The scan runs before the uptime check, so it happens even for broadcasts inside the
            // first minute.
            AppEnabelProcessor.getInstance().appScan();
            // 如果是在开机60秒以内，则不通知配置变化
            long appscanTime = SystemClock.elapsedRealtime();
            // elapsedRealtime is milliseconds since boot. For example, 45000 is below 60000 and
            // returns early, while 90000 goes on to configChanged.
            if (appscanTime < 60 * 1000) {
                DSLog.it(TAG, "launcher load finish in " + appscanTime + " break");
                return;
            } else {
                DSLog.it(TAG, "launcher load finish");
                NotifyServiceClient.getInstance(mContext).configChanged();
            }
        }
    }

}
