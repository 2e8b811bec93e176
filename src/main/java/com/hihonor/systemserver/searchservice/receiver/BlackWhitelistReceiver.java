/*
 * Receives the black/white list update broadcast sent by the search service process. It writes the
 * list text it carries to a properties file in the current user's device-protected storage, then
 * posts message 3 to the supplied Handler. The file is written before the message is sent, so the
 * handler runs only after the write call has returned.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.hihonor.searchservice.common.util.FileUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.UserUtils;

import java.io.File;

public class BlackWhitelistReceiver extends BroadcastReceiver {
    private static final String TAG = "BlackWhitelistReceiver";

    private static final String ACTION_BLACK_WHITE_LIST_UPDATE =
        "com.hihonor.searchservice.file.BLACK_WHITE_LIST_UPDATE";

    private static final String KEY_BLACK_WHITE_LIST = "blackWhitelist";

    private static final String PERMISSION =
        "com.hihonor.searchservice.permission.BLACK_WHITE_LIST_BROADCAST";

    private static final String BLACK_WHITE_FILE_NAME = "folderBlackWhiteList.properties";

    private Context mContext;

    private Handler mHandler;

    public BlackWhitelistReceiver(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void startTracking() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BLACK_WHITE_LIST_UPDATE);
        // Exported so another process can send the action, but only senders holding PERMISSION are
        // delivered. The null scheduler runs onReceive on the main thread.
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
            case ACTION_BLACK_WHITE_LIST_UPDATE:
                DSLog.it(TAG, "received black_white_list update msg from searchservice process");
                // The extra may be absent, in which case null is handed on to the writer as the
                // value.
                String blackWhitelist = intent.getStringExtra(KEY_BLACK_WHITE_LIST);
                DSLog.it(TAG, "blackWhitelist: %s", blackWhitelist);
                writeToFile(BLACK_WHITE_FILE_NAME, blackWhitelist);
                sendMsg();
                break;
            default:
                break;
        }
    }

    private void sendMsg() {
        Message msg = Message.obtain();
        // The handler tells this update apart from other messages by what being 3.
        msg.what = 3;
        mHandler.sendMessage(msg);
    }

    public void writeToFile(String fileName, String value) {
        // For user 0 the target is /data/user_de/0/<this
        // package>/files/searchservice/folderBlackWhiteList.properties.
        FileUtils.writeString(value, "/data/user_de/" + UserUtils.getCurrentUserId() +
            "/" + mContext.getPackageName() + "/files/searchservice" + File.separator + fileName);
        DSLog.dt(TAG, "write file done");
    }
}
