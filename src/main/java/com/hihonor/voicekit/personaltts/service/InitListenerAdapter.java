/*
 * Relays init results that arrive over Binder to an app InitListener. Being a Stub, it can be
 * handed to the engine, and it forwards onInitSuccess to onSuccess and onInitError to onError with
 * the arguments unchanged.
 */
package com.hihonor.voicekit.personaltts.service;

import android.os.RemoteException;

import com.hihonor.voicekit.personaltts.interfaces.InitListener;

import java.util.Objects;

public class InitListenerAdapter extends IResultListener.Stub {
    private final InitListener initListener;

    public InitListenerAdapter(InitListener listener) {
        // A null listener throws here, and PersonServiceImpl's connection callback catches that
        // NullPointerException.
        Objects.requireNonNull(listener);
        this.initListener = listener;
    }

    @Override
    public void onInitSuccess() throws RemoteException {
        InitListener listener = this.initListener;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onInitError(int errId, String error) throws RemoteException {
        InitListener listener = this.initListener;
        if (listener != null) {
            listener.onError(errId, error);
        }
    }
}
