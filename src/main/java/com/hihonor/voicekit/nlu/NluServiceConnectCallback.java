package com.hihonor.voicekit.nlu;

/**
 * Description: Callback of AiPlugin Connection.
 */

public interface NluServiceConnectCallback {
    /**
     * @param connectCode connectCode
     * @param connectDesc connectDesc
     */
    void onServiceConnect(int connectCode, String connectDesc);

    /**
     * onServiceDisconnected
     */
    default void onServiceDisconnected() {
    }
}
