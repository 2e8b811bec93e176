/*
 * Adapts an app-side TtsListener to the ITtsListener binder stub so the remote synthesizer can
 * call back across IPC. Each callback passes its arguments unchanged to the wrapped listener. The
 * adapter holds no state of its own. Callbacks run on whatever thread invokes the stub, which for
 * a remote caller is a binder thread, so the app listener runs there as well.
 */
package com.hihonor.voicekit.voice.service.tts;

import android.os.RemoteException;

import com.hihonor.voicekit.voice.interfaces.tts.TtsListener;
import com.hihonor.voicekit.voice.remote.tts.ITtsListener;
import com.hihonor.voicekit.voice.remote.tts.SpeechSynthesizerResult;

import java.util.Objects;

public class TtsListenerAdapter extends ITtsListener.Stub {
    private TtsListener ttsListener;

    public TtsListenerAdapter(TtsListener ttsListener) {
        // Fails at construction rather than on the first remote callback when no listener is
        // given.
        Objects.requireNonNull(ttsListener);
        this.ttsListener = ttsListener;
    }

    @Override
    public void onInited() throws RemoteException {
        ttsListener.onInited();
    }

    @Override
    public void onInitError(int errorCode, String errorMsg) throws RemoteException {
        ttsListener.onInitError(errorCode, errorMsg);
    }

    @Override
    public void onSpeak(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException {
        ttsListener.onSpeak(speechSynthesizerResult);
    }

    @Override
    public void onSpeakError(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException {
        ttsListener.onSpeakError(speechSynthesizerResult);
    }

    @Override
    public void onSpeakEnd(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException {
        ttsListener.onSpeakEnd(speechSynthesizerResult);
    }

    @Override
    public void onDeleted() throws RemoteException {
        ttsListener.onDeleted();
    }

    @Override
    public void onDeleteError(int errorCode, String errorMsg) throws RemoteException {
        ttsListener.onDeleteError(errorCode, errorMsg);
    }
}
