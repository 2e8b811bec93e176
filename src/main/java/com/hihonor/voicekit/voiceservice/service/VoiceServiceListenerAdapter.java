/*
 * Binder stub handed to the remote voice service. It forwards onInited and onError to the app's
 * VoiceServiceListener and records that onInited arrived. After release drops the listener, both
 * callbacks are silently ignored, while isInited keeps its value.
 */
package com.hihonor.voicekit.voiceservice.service;

import android.os.RemoteException;

import com.hihonor.voicekit.voiceservice.interfaces.VoiceServiceListener;
import com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener;

import java.util.Objects;

public class VoiceServiceListenerAdapter extends IVoiceServiceListener.Stub {

    /**
     * Set when onInited arrives and never reset.
     */
    private boolean isInited = false;

    private VoiceServiceListener voiceServiceListener;

    public VoiceServiceListenerAdapter(VoiceServiceListener listener) {
        // A null listener is rejected here, so wrapping an already cleared listener throws
        // NullPointerException.
        Objects.requireNonNull(listener);
        this.voiceServiceListener = listener;
    }

    public boolean isInited() {
        return isInited;
    }

    @Override
    public void onInited() throws RemoteException {
        isInited = true;
        if (voiceServiceListener != null) {
            voiceServiceListener.onInited();
        }
    }

    @Override
    public void onError(int errCode, String errMsg) throws RemoteException {
        if (voiceServiceListener != null) {
            voiceServiceListener.onError(errCode, errMsg);
        }
    }

    public void release() {
        if (voiceServiceListener != null) {
            voiceServiceListener = null;
        }
    }
}
