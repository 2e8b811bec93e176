/*
 * Declares speech recognition operations that take string parameter maps: setup with a listener,
 * starting, lexicon updates, feeding audio bytes, stopping, cancelling and releasing.
 */
package com.hihonor.voicekit.voice.interfaces.asr;

import java.util.Map;

public interface SpeechRecognizer {

    void init(Map<String, String> params, SpeechRecognizerListener listener);

    void startRecognize(Map<String, String> params);

    void updateLexicon(Map<String, String> params);

    void writeAudio(byte[] audioData, int offset, int length);

    void writeAudioOnFailed(byte[] audioData, boolean isFinal);

    void stopRecognize();

    void cancelRecognize();

    void destroy();
}
