/*
 * Receives voice-control callbacks through the IVoiceControlListener stub and forwards each one
 * unchanged to the VoiceControlListener supplied at construction. Besides forwarding, the adapter
 * keeps an inited flag, set by onInited, that callers can poll through isInited. Once release
 * drops the listener, every callback below becomes a no-op, while the flag keeps its last value.
 */
package com.hihonor.voicekit.voiceservice.service.voicecontrol;

import android.os.RemoteException;

import com.hihonor.aipluginengine.voiceservice.common.RecognizeReportEvent;
import com.hihonor.aipluginengine.voiceservice.common.VoiceKitMessage;
import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoiceControlListener;
import com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlListener;

import java.util.List;
import java.util.Objects;

/**
 * Each override follows one pattern: check the listener, then pass the arguments through
 * untouched. A new callback should copy that pattern so it stays silent after release.
 */
public class VoiceControlListenerAdapter extends IVoiceControlListener.Stub {
    /**
     * Set only by onInited and never cleared, so it stays true after release.
     */
    private boolean isInited = false;
    /**
     * The single receiver of every forwarded callback; cleared by release.
     */
    private VoiceControlListener voiceControlListener;

    public VoiceControlListenerAdapter(VoiceControlListener listener) {
        // A null listener fails here with NullPointerException, so the per-callback null checks
        // only matter after release has been called.
        Objects.requireNonNull(listener);
        this.voiceControlListener = listener;
    }

    public boolean isInited() {
        return isInited;
    }

    @Override
    public void onInited() throws RemoteException {
        // The flag is set before forwarding, so isInited already reports true inside the
        // listener's own onInited, and also when the listener has been released.
        isInited = true;
        if (voiceControlListener != null) {
            voiceControlListener.onInited();
        }
    }

    @Override
    public void startRecord() throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.startRecord();
        }
    }

    @Override
    public void stopRecord() throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.stopRecord();
        }
    }

    @Override
    public void onSpeechStart() throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onSpeechStart();
        }
    }

    @Override
    public void onRmsChanged(int rmsdB) throws RemoteException {
        // The rms value is passed through with no scaling or clamping.
        if (voiceControlListener != null) {
            voiceControlListener.onRmsChanged(rmsdB);
        }
    }

    @Override
    public void onSpeechEnd() throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onSpeechEnd();
        }
    }

    @Override
    public void onPartialResult(VoiceKitMessage voiceKitMessage) throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onPartialResult(voiceKitMessage);
        }
    }

    @Override
    public void onResult(VoiceKitMessage voiceKitMessage) throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onResult(voiceKitMessage);
        }
    }

    @Override
    public void onUiResult(VoiceKitMessage voiceKitMessage) throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onUiResult(voiceKitMessage);
        }
    }

    @Override
    public void onBusinessAbort() throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onBusinessAbort();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void onReportUpload(List<RecognizeReportEvent> events) throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onReportUpload(events);
        }
    }

    /**
     * Unlike the other callbacks, this override declares no RemoteException; it forwards the same
     * way.
     */
    @Override
    public void onDmInited() {
        if (voiceControlListener != null) {
            voiceControlListener.onDmInited();
        }
    }

    @Override
    public void onNluResult(String nluData) throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onNluResult(nluData);
        }
    }

    @Override
    public void onServiceConnected() throws RemoteException {
        if (voiceControlListener != null) {
            voiceControlListener.onServiceConnected();
        }
    }

    // 扩展使用，供外部释放资源使用
    public void release() {
        // Dropping the reference makes all later callbacks silent and lets the listener be
        // collected while this adapter is still held.
        if (voiceControlListener != null) {
            voiceControlListener = null;
        }
    }
}
