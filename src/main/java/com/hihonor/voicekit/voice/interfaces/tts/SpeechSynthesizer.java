package com.hihonor.voicekit.voice.interfaces.tts;

import java.util.Map;

/**
 * Speech synthesis through the voice engine; init must come first, events arrive on the listener.
 */
public interface SpeechSynthesizer {
    void init(Map<String, String> initialParams, TtsListener ttsListener);

    void speak(Map<String, String> params);

    boolean isSpeaking();

    void cancel();

    void delete(Map<String, String> params);

    void destroy();
}
