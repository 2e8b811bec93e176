/*
 * Callbacks of a SpeechSynthesizer, grouped by init, speak and delete. Speak events carry a
 * SpeechSynthesizerResult, whereas init and delete errors give only a code and a message.
 */
package com.hihonor.voicekit.voice.interfaces.tts;

import com.hihonor.voicekit.voice.remote.tts.SpeechSynthesizerResult;

/**
 * Speech synthesis events for the app.
 */
public interface TtsListener {
    void onInited();

    void onInitError(int errorCode, String errorMsg);

    void onSpeak(SpeechSynthesizerResult speechSynthesizerResult);

    void onSpeakError(SpeechSynthesizerResult speechSynthesizerResult);

    void onSpeakEnd(SpeechSynthesizerResult speechSynthesizerResult);

    void onDeleted();

    void onDeleteError(int errorCode, String errorMsg);
}
