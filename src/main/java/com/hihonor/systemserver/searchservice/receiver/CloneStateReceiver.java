/*
 * Tracks whether a backup restore is in progress by listening for a restore-begin broadcast and a
 * clone-restore-completed broadcast. startTracking must be called to register the receiver. After
 * that, onReceive sets the shared clone flag and forwards the matching start or complete event to
 * NotifyServiceClient.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

public class CloneStateReceiver extends BroadcastReceiver {

    private static final String TAG = "CloneStateReceiver";

    private static final String CLONE_RESTORE_COMPLETED_ACTION =
            "com.hihonor.android.clone.CLONE_RESTORE_COMPLETED";

    private static final String RESTORE_ALL_BEGIN = "com.hihonor.KoBackup.intent.action.RESTORE_ALL_BEGIN";

    private static final String PERMISSION = "com.hihonor.searchservice.permission.CLONE_STATE_BROADCAST";

    /**
     * Static, so every instance shares it and isCloning() reads it. It stays false until a
     * restore-begin broadcast arrives.
     */
    private static boolean isCloning = false;

    private Context mContext;

    public CloneStateReceiver(Context context) {
        this.mContext = context;
    }

    public static boolean isCloning() {
        return isCloning;
    }

    public void startTracking() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RESTORE_ALL_BEGIN);
        intentFilter.addAction(CLONE_RESTORE_COMPLETED_ACTION);
        // Only senders holding PERMISSION reach this receiver. The exported flag lets broadcasts
        // from other apps be delivered.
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
        String action = intent.getAction();
        switch (action) {
            case RESTORE_ALL_BEGIN:
                DSLog.it(TAG, "clone start");
                // The flag is set before the client is notified, so code reached from onCloneStart
                // already sees isCloning() as true.
                isCloning = true;
                NotifyServiceClient.getInstance(mContext).onCloneStart();
                break;
            case CLONE_RESTORE_COMPLETED_ACTION:
                DSLog.it(TAG, "clone complete ");
                isCloning = false;
                NotifyServiceClient.getInstance(mContext).onCloneComplete();
                break;
            default:
                break;
        }
    }

}
