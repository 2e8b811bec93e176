/*
 * Sends the black and white list string as a broadcast with a fixed action and one string extra,
 * delivered only to receivers that hold the matching permission.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Intent;

import com.hihonor.searchservice.tools.EnvUtil;

/**
 * BroadcasterToSystemSever
 */
public class BroadcasterToSystemSever {
    private static final String TAG = "BroadcasterToSystemSever";
    private static final String ACTION_BLACK_WHITE_LIST_UPDATE = "com.hihonor.searchservice.file.BLACK_WHITE_LIST_UPDATE";
    private static final String KEY_BLACK_WHITE_LIST = "blackWhitelist";
    private static final String PERMISSION_BLACK_WHITE_LIST_UPDATE = "com.hihonor.searchservice.permission.BLACK_WHITE_LIST_BROADCAST";

    /**
     * sendBroadcast
     * @param blackWhitelist blackWhitelist
     */
    public void sendBroadcast(String blackWhitelist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BLACK_WHITE_LIST_UPDATE);
        intent.putExtra(KEY_BLACK_WHITE_LIST, blackWhitelist);
        // Passing the permission makes Android deliver the intent only to receivers holding it;
        // the string is sent as given, null included.
        EnvUtil.getInstance().getContext().sendBroadcast(intent, PERMISSION_BLACK_WHITE_LIST_UPDATE);
    }

}
