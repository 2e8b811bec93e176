/*
 * The contract for personal voice synthesis. init reports readiness through InitListener.
 * Streamed, cached and plain text synthesis each report to a SynthesisCallback, while
 * stopSynthesis and destroyEngine end the work.
 */
package com.hihonor.voicekit.personaltts.interfaces;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Map;

/**
 * Personal voice synthesis through the voice engine; init must come first.
 */
public interface PersonTtsService {
    void init(Map<String, String> parameters, InitListener listener);

    void startStreamSynthesis(Bundle bundle, SynthesisCallback callback) throws RemoteException;

    void loadCacheAudio(Bundle bundle, SynthesisCallback callback) throws RemoteException;

    void startSynthesis(String appId, String toneName, String text, SynthesisCallback callback)
            throws RemoteException;

    void stopSynthesis(String appId) throws RemoteException;

    void destroyEngine() throws RemoteException;
}
