/*
 * Forwards listener events from the binder stub to a local SynthesisCallback, passing arguments
 * through unchanged; when the adapter was built with a null callback, every event is silently
 * dropped.
 */
package com.hihonor.voicekit.personaltts.service;

import android.os.RemoteException;

import com.hihonor.voicekit.personaltts.interfaces.SynthesisCallback;

import java.util.Objects;

public class SynthesisCallbackAdapter extends ISynthesisListener.Stub {

    private final SynthesisCallback synthesisCallback;

    public SynthesisCallbackAdapter(SynthesisCallback synthesisCallback) {
        this.synthesisCallback = synthesisCallback;
    }

    @Override
    public void onStart() throws RemoteException {
        if (synthesisCallback != null) {
            synthesisCallback.onStart();
        }
    }

    @Override
    public void onDone() throws RemoteException {
        if (synthesisCallback != null) {
            synthesisCallback.onDone();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) throws RemoteException {
        if (synthesisCallback != null) {
            synthesisCallback.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onAudioAvailable(String base64Audio) throws RemoteException {
        // A null audio string throws NullPointerException here, before the callback check, so it
        // fails even when no callback was supplied.
        Objects.requireNonNull(base64Audio, "audio callback is null");
        if (synthesisCallback != null) {
            synthesisCallback.onAudioAvailable(base64Audio);
        }
    }

}
