/*
 * Bridges the app's NLGResultListener to the Binder callback: as an INLGResultListener.Stub it
 * receives remote onNLGStreamResult and onError transactions and forwards each, unchanged, to the
 * wrapped listener.
 */
package com.hihonor.voicekit.nlg.service;

import com.hihonor.voicekit.nlg.iface.NLGResultListener;

import java.util.Objects;

/**
 * NLGResultListenerAdapter Class
 *
 */
public class NLGResultListenerAdapter extends INLGResultListener.Stub {
    private NLGResultListener nlgResultListener;

    public NLGResultListenerAdapter(NLGResultListener nlgResultListener) {
        // Rejects null at construction so that forwarding never fails later.
        Objects.requireNonNull(nlgResultListener);
        this.nlgResultListener = nlgResultListener;
    }

    @Override
    public void onNLGStreamResult(int status, String result) {
        nlgResultListener.onNLGStreamResult(status, result);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        nlgResultListener.onError(errCode, errMsg);
    }
}
