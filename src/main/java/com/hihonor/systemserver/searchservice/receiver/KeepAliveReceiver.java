/*
 * Listens for the keep-alive action sent by the search service and forwards each one to
 * NotifyServiceClient.keepAlive. The receiver is exported so other processes can send the action,
 * but registering with PERMISSION_KEEP_ALIVE limits delivery to senders holding that permission.
 * The null scheduler means onReceive runs on the main thread.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

public class KeepAliveReceiver extends BroadcastReceiver {

    private static final String TAG = "KeepAliveReceiver";

    private static final String PERMISSION_KEEP_ALIVE =
        "com.hihonor.searchservice.permission.KEEP_ALIVE";

    private static final String ACTION_KEEP_ALIVE = "com.hihonor.searchservice.action.KEEP_ALIVE";

    private final Context mContext;

    public KeepAliveReceiver(Context context) {
        this.mContext = context;
    }

    public void startTracking() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_KEEP_ALIVE);
        mContext.registerReceiver(this, intentFilter, PERMISSION_KEEP_ALIVE, null,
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
        // The action is checked again here; any other action, were it delivered, would be ignored.
        if (ACTION_KEEP_ALIVE.equals(intent.getAction())) {
            DSLog.it(TAG, "receiver keep alive ");
            NotifyServiceClient.getInstance(mContext).keepAlive();
        }
    }

}
