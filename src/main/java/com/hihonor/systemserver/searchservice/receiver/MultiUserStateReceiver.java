/*
 * Relays user-switch broadcasts after startTracking has registered the receiver. Each switch is
 * forwarded to NotifyServiceClient with the target user id and then becomes a message code on the
 * supplied Handler, whose owner acts on it. The receiver only chooses between the two codes.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

public class MultiUserStateReceiver extends BroadcastReceiver {
    private static final String TAG = "MultiUserStateReceiver";

    private final Context mContext;

    private final Handler mHandler;

    public MultiUserStateReceiver(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void startTracking() {
        IntentFilter intentFilter = new IntentFilter(UserUtils.ACTION_USER_SWITCHED);
        this.mContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UserUtils.ACTION_USER_SWITCHED.equals(intent.getAction())) {
            DSLog.et(TAG, "intent or action is not user switched, do nothing");
            return;
        }
        // A missing extra yields -1. It is still forwarded to NotifyServiceClient and compared
        // with the current user id as is.
        int toUserId = intent.getIntExtra(UserUtils.EXTRA_USER_HANDLE, -1);
        DSLog.it(TAG, "user switched to %s", toUserId);
        NotifyServiceClient.getInstance(mContext).onUserSwitched(toUserId);
        // Back in this process's user the observers are reloaded (3); leaving it, the connection
        // to the search service is closed (2).
        mHandler.sendEmptyMessage(toUserId == UserUtils.getCurrentUserId() ? 3 : 2);
    }
}
