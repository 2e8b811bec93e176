/*
 * Declares the voice-control contract: an implementation is initialized with an Intent and a
 * listener, then accepts audio through writeAudio or text through recognizeText. It can stop or
 * cancel recognition and business handling, and takes updates of context, hotwords, lexicon,
 * contact and app data. Most inputs arrive as Intent, Bundle or string payloads whose keys are not
 * defined here, and two operations report back through a VoicekitCallback.
 */
package com.hihonor.voicekit.voiceservice.interfaces.voicecontrol;

import android.content.Intent;
import android.os.Bundle;

import com.hihonor.aipluginengine.voiceservice.common.Session;

import java.util.Map;

public interface VoiceControlInterface {

    void init(Intent intent, VoiceControlListener voiceControlListener);

    void release();

    void updateVoiceContext(String ctx);

    void updateSwitch(Intent switchIntent);

    void recognizeText(Intent textIntent);

    void stopBusiness(Intent businessIntent);

    void updateVoiceEvent(String event);

    void cancelRecognize();

    void recognizeVoice(Intent recognizeIntent);

    void renewSession(Intent renewIntent);

    void updateNluSceneHotwords(String hotwords);

    void clearContext();

    void writeAudio(byte[] audioBuffer, int offset, int size);

    int getInteractionId();

    void stopRecognize();

    void handleBusinessFinished(Session session);

    void cancelStreamResult();

    boolean isRecognizing();

    void updateLexicon(Map<String, String> params);

    void postOperationMessage(Intent operationIntent, VoicekitCallback voicekitCallback);

    void refreshData(Intent dataIntent);

    void switchRecognizeEngine(Intent engineIntent);

    void cancelRecognizeAndBusiness();

    boolean isReady();

    void uploadHotWords(Bundle hotWords);

    void deleteAppInfo();

    void deleteContactInfo();

    void uploadDataToObs(String objectName, Map<String, String> metaData, String filePath, VoicekitCallback callback);

    void uploadClientInfo(Session session, String data);

    void uploadAppInfo(String data);

    void uploadContactInfo(Bundle contacts);

    long getDialogId();
}
