package com.hihonor.mcs.intelligence.visionkit.core;

/**
 * Told when the engine service connects or disconnects.
 */
public interface ConnCallBack {
    void onServiceConnect();

    void onServiceDisconnect();
}
