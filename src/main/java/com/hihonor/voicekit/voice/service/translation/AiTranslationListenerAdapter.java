package com.hihonor.voicekit.voice.service.translation;

import android.os.RemoteException;

import com.hihonor.voicekit.voice.interfaces.translation.AiTranslationListener;
import com.hihonor.voicekit.voice.remote.translation.ITranslationListener;

import java.util.Objects;

/**
 * Tracks whether the remote side has reported onInited; AiTextTranslationImpl relies on this flag
 * for readiness.
 */
class AiTranslationListenerAdapter extends ITranslationListener.Stub {
    private AiTranslationListener mListener;
    private boolean mIsInited;

    public AiTranslationListenerAdapter(AiTranslationListener listener) {
        Objects.requireNonNull(listener);
        mListener = listener;
    }

    /**
    * check is inited
    *
    * @return is inited flag true : inited
    */
    public boolean isInited() {
        return mIsInited;
    }

    /**
    * on inited
    *
    * @throws RemoteException remote exception
    */
    @Override
    public void onInited() throws RemoteException {
        // Set before notifying the app, so a listener that calls detect from onInited already sees
        // the object as ready.
        mIsInited = true;

        mListener.onInited();
    }

    /**
    * on error
    *
    * @param errorCode the error code
    * @param msg the error's message
    * @throws RemoteException remote exception
    */
    @Override
    public void onError(int errorCode, String msg) throws RemoteException {
        mListener.onError(errorCode, msg);
    }
}
