package com.hihonor.voicekit.personaltts.interfaces;

/**
 * Init result of personal voice synthesis.
 */
public interface InitListener {
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
