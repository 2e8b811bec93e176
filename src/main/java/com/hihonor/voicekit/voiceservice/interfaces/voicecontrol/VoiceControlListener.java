/*
 * Declares the app-facing voice control events. Its fifteen methods match IVoiceControlListener's
 * by name and arguments but declare no RemoteException, so implementers need no Binder error
 * handling.
 */
package com.hihonor.voicekit.voiceservice.interfaces.voicecontrol;

import com.hihonor.aipluginengine.voiceservice.common.RecognizeReportEvent;
import com.hihonor.aipluginengine.voiceservice.common.VoiceKitMessage;

import java.util.List;

/**
 * Voice control events for the app.
 */
public interface VoiceControlListener {
    void onInited();

    void startRecord();

    void stopRecord();

    void onSpeechStart();

    void onRmsChanged(int rmsdB);

    void onSpeechEnd();

    void onPartialResult(VoiceKitMessage voiceKitMessage);

    void onResult(VoiceKitMessage voiceKitMessage);

    void onUiResult(VoiceKitMessage voiceKitMessage);

    void onBusinessAbort();

    void onError(int errorCode, String errorMessage);

    void onReportUpload(List<RecognizeReportEvent> events);

    void onDmInited();

    void onNluResult(String nluData);

    void onServiceConnected();
}
