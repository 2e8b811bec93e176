package com.hihonor.voicekit.voice.service.translation;

import android.os.RemoteException;

import com.hihonor.voicekit.voice.interfaces.translation.AiDetectListener;
import com.hihonor.voicekit.voice.remote.translation.IDetectListener;
import com.hihonor.voicekit.voice.remote.translation.TextDetectResult;

import java.util.Objects;

/**
 * Forwards remote detect callbacks to the app listener on the binder thread that delivered them.
 */
class AiDetectListenerAdapter extends IDetectListener.Stub {
    private AiDetectListener mListener;

    public AiDetectListenerAdapter(AiDetectListener listener) {
        // A null listener fails here rather than on the first remote callback.
        Objects.requireNonNull(listener);
        mListener = listener;
    }

    /**
     * on error
     *
     * @param errorCode the error code
     * @param msg       the error's message
     * @throws RemoteException remote exception
     */
    @Override
    public void onDetectError(int errorCode, String msg) throws RemoteException {
        mListener.onDetectError(errorCode, msg);
    }

    /**
     * on detect result
     *
     * @param result the result of text detect
     * @throws RemoteException remote exception
     */
    @Override
    public void onDetectResult(TextDetectResult result) throws RemoteException {
        mListener.onDetectResult(result);
    }
}
