package com.hihonor.voicekit.dm.device.impl;

/**
 * Init result of the dialog manager.
 */
public interface DialogListener {
    void onInited();

    /**
     * Reports a failed init with the engine's code and message.
     */
    void onError(int code, String errorMessage);
}
