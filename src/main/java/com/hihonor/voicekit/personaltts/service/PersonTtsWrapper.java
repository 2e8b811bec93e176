/*
 * Wraps an IPersonTts proxy: each engine call is checked and forwarded, and any RemoteException
 * from the engine is logged instead of rethrown. Argument checks throw NullPointerException before
 * the remote call is made, so bad input fails fast while Binder failures are swallowed. asBinder
 * returns null, so the wrapper is meant for use inside this process and not for passing across
 * Binder.
 */
package com.hihonor.voicekit.personaltts.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.personaltts.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

public class PersonTtsWrapper implements IPersonTts {
    private static final String TAG = "PersonTtsWrapper";
    /**
     * Not null-checked at construction, and every method dereferences it.
     */
    private final IPersonTts personTts;

    public PersonTtsWrapper(IPersonTts personTts) {
        this.personTts = personTts;
    }

    @Override // com.hihonor.voicekit.personaltts.service.IPersonTts
    public void init(Map<String, String> params, IResultListener listener) throws RemoteException {
        // params and listener must both be non-null; the check runs before any Binder traffic.
        if (params == null || listener == null) {
            throw new NullPointerException("init parameters or listener is null");
        }
        try {
            this.personTts.init(params, listener);
        } catch (RemoteException e) {
            // A failed init call is only logged, so the listener receives no error from this
            // wrapper.
            LogUtil.error(TAG, "PERSONAL_TTS_SDK init exception:" + e.getMessage());
        }
    }

    @Override // com.hihonor.voicekit.personaltts.service.IPersonTts
    public void startSynthesis(String appId, String toneName, String text, ISynthesisListener listener) throws RemoteException {
        if (appId == null || toneName == null || text == null) {
            throw new NullPointerException("synthesis param is null");
        }
        // All three strings and the listener must be non-null; for example, a null text throws
        // before the engine is contacted.
        Objects.requireNonNull(listener, "listener is null");
        try {
            this.personTts.startSynthesis(appId, toneName, text, listener);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK start synthesis exception:" + e.getMessage());
        }
    }

    @Override // com.hihonor.voicekit.personaltts.service.IPersonTts
    public void stopSynthesis(String appId) throws RemoteException {
        Objects.requireNonNull(appId, "stop synthesis appId is null");
        try {
            this.personTts.stopSynthesis(appId);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK stop synthesis exception:" + e.getMessage());
        }
    }

    @Override // com.hihonor.voicekit.personaltts.service.IPersonTts
    public void destroyEngine() throws RemoteException {
        try {
            this.personTts.destroyEngine();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK destroy engine exception:" + e.getMessage());
        }
    }

    @Override // com.hihonor.voicekit.personaltts.service.IPersonTts
    public void startStreamSynthesis(Bundle bundle, ISynthesisListener listener) throws RemoteException {
        if (bundle == null || listener == null) {
            throw new NullPointerException("synthesis bundle or listener is null");
        }
        try {
            this.personTts.startStreamSynthesis(bundle, listener);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK start synthesis exception:" + e.getMessage());
        }
    }

    @Override // com.hihonor.voicekit.personaltts.service.IPersonTts
    public void loadCacheAudio(Bundle bundle, ISynthesisListener listener) throws RemoteException {
        // Unlike the other forwarding methods, bundle and listener are passed to the engine
        // without null checks.
        try {
            this.personTts.loadCacheAudio(bundle, listener);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK start synthesis exception:" + e.getMessage());
        }
    }

    /**
     * Returns null because this object is not a Binder; it only delegates to the proxy.
     */
    public IBinder asBinder() {
        return null;
    }
}
