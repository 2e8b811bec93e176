/*
 * Receives the remote recognizer's listener calls as an AIDL stub and forwards each one to the
 * app's SpeechRecognizerListener. Along the way it records two flags: inited on onInited and
 * started on onSpeechStart. SpeechRecognizerImpl reads these flags to skip repeated init and start
 * calls. After release drops the app listener, callbacks are still accepted but forwarded nowhere.
 */
package com.hihonor.voicekit.voice.service.asr;

import android.os.RemoteException;

import com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizerListener;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener;
import com.hihonor.voicekit.voice.remote.asr.SpeechRecognizerResult;

import java.util.Objects;

/**
 * SpeechRecognizerListener Adapter.
 */
public class SpeechRecognizerListenerAdapter extends ISpeechRecognizerListener.Stub {
    private SpeechRecognizerListener speechRecognizerListener;

    /**
     * Set when onInited arrives and never cleared; only a new adapter starts with it false again.
     */
    private boolean isInited = false;

    /**
     * Becomes true on onSpeechStart, not onStart, and none of onSpeechEnd, onResult or onError
     * resets it.
     */
    private boolean isStarted = false;

    public SpeechRecognizerListenerAdapter(SpeechRecognizerListener speechRecognizerListener) {
        // A listener is required at construction; only release can make the field null afterward.
        Objects.requireNonNull(speechRecognizerListener);
        this.speechRecognizerListener = speechRecognizerListener;
    }

    public boolean isInited() {
        return isInited;
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onInited() throws RemoteException {
        // The flag is set before forwarding, so it holds even if the listener throws.
        isInited = true;
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onInited();
        }
    }

    @Override
    public void onStart() throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onStart();
        }
    }

    @Override
    public void onSpeechStart() throws RemoteException {
        isStarted = true;
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onSpeechStart();
        }
    }

    @Override
    public void onRmsChanged(SpeechRecognizerResult aidlAsrResult) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onRmsChanged(aidlAsrResult);
        }
    }

    @Override
    public void onSpeechEnd() throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onSpeechEnd();
        }
    }

    @Override
    public void onPartialResult(SpeechRecognizerResult aidlAsrResult) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onPartialResult(aidlAsrResult);
        }
    }

    @Override
    public void onResult(SpeechRecognizerResult aidlAsrResult) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onResult(aidlAsrResult);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onError(errorCode, errorMessage);
        }
    }

    public void release() {
        if (speechRecognizerListener != null) {
            speechRecognizerListener = null;
        }
    }

}
