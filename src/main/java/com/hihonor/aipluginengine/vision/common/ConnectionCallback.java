package com.hihonor.aipluginengine.vision.common;

/**
 * Notified as the connection to the plugin engine service is made or lost.
 */
public interface ConnectionCallback {
    /**
     * Called when successfully connected to plugin engine service.
     */
    void onServiceConnect();

    /**
     * Called when disconnected from plugin engine service.
     */
    void onServiceDisconnect();
}
