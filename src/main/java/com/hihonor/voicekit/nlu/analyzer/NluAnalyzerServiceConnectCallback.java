package com.hihonor.voicekit.nlu.analyzer;

public interface NluAnalyzerServiceConnectCallback {

    /**
     * on service connect.
     *
     * @param resultCode    result code.
     * @param resultMessage result message.
     */
    void onServiceConnect(int resultCode, String resultMessage);

    /**
     * Optional for implementers; by default a lost connection is ignored.
     */
    default void onServiceDisconnected(){}

}
