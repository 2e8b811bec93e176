package com.hihonor.voicekit.personaltts.interfaces;

/**
 * Events of one personal voice synthesis; audio arrives Base64 encoded.
 */
public interface SynthesisCallback {
    void onStart();

    void onDone();

    void onError(int errorCode, String errorMsg);

    void onAudioAvailable(String base64Audio);
}
