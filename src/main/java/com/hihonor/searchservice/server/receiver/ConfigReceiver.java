/*
 * Listens for broadcasts and, when the action is the cloud configuration update action, asks the
 * ConfigManager singleton to refresh its configuration from the cloud; every other action is
 * ignored.
 */
package com.hihonor.searchservice.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;

public class ConfigReceiver extends BroadcastReceiver {
    private static final String TAG = ConfigReceiver.class.getSimpleName();

    private static final String CLOUD_UPDATE_ACTION = "hihonor.android.hnouc.intent.action.CFG_UPDATED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action is logged as an error and dropped before any comparison.
        if (action == null) {
            DSLog.et(TAG, "onReceive action is null");
            return;
        }
        if (CLOUD_UPDATE_ACTION.equals(action)) {
            ConfigManager.getInstance().updateConfigFromCloud();
        }
    }
}
