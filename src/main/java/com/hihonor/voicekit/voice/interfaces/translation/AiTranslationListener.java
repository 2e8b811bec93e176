package com.hihonor.voicekit.voice.interfaces.translation;

/**
 * Init events of text translation for the app.
 */
public interface AiTranslationListener {
    void onInited();

    void onError(int errorCode, String msg);
}
