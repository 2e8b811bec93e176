package com.hihonor.voicekit.voiceservice.interfaces;

/**
 * Voice service events for the app.
 */
public interface VoiceServiceListener {
    void onInited();

    /**
     * errMsg accompanies errCode to describe the failure.
     */
    void onError(int errCode, String errMsg);
}
