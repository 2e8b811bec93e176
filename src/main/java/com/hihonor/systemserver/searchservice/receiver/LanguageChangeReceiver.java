/*
 * On a system locale change, marks the search service settings as upgrading with the reason
 * language change, then tells NotifyServiceClient about the new locale.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.systemserver.searchservice.MagicSearchServiceStub;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

public class LanguageChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "LanguageChangeReceiver";

    private final Context mContext;

    public LanguageChangeReceiver(Context context) {
        mContext = context;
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

        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // The upgrading mark is set before the notify service hears of the change.
            MagicSearchServiceStub.settingUpgrading("language change");
            NotifyServiceClient.getInstance(mContext).onLocaleChanged();
        }
    }

    public void startTracking() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // Registered as not exported. ACTION_LOCALE_CHANGED is a system broadcast, and the system
        // still delivers those to such receivers.
        mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
