package com.hihonor.voicekit.nlg.iface;

/**
 * NlgServiceConnectCallback 连接nlg service服务回调.
 *
 */
public interface NlgServiceConnectCallback {
    /**
     * 连接服务成功的回调
     */
    void onServiceConnect(int status, String msg);

    /**
     * 断开服务成功的回调
     */
    default void onServiceDisconnected() {

    }
}
