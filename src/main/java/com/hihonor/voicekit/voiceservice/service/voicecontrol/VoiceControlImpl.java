/*
 * Adapts the app-facing VoiceControlInterface to a remote IVoiceControlInterface. Almost every
 * method forwards its arguments unchanged to the remote object and turns a RemoteException into a
 * log line, so a failed void call leaves the caller no signal. Listeners and callbacks from the
 * app are wrapped in adapter objects before being passed across. Readiness is read from the
 * listener adapter rather than asked of the remote side. The dialog and interaction ids come from
 * a local BusinessFlowId singleton without any remote call.
 */
package com.hihonor.voicekit.voiceservice.service.voicecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.aipluginengine.voiceservice.common.BusinessFlowId;
import com.hihonor.aipluginengine.voiceservice.common.Session;
import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoiceControlInterface;
import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoiceControlListener;
import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoicekitCallback;
import com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface;
import com.hihonor.voicekit.voiceservice.utils.LogUtil;

import java.util.Map;

/**
 * Voice control
 **/
public class VoiceControlImpl implements VoiceControlInterface {

    private static final String TAG = "VoiceControlImpl";

    /**
     * Every forwarding method dereferences it without a null check and catches only
     * RemoteException, so a null here surfaces as a NullPointerException on the first call.
     */
    private IVoiceControlInterface voiceControl;

    private VoiceControlListener voiceControlListener;

    /**
     * Created by init; isReady reads its state, and release clears it.
     */
    private VoiceControlListenerAdapter aidlControlListenerAdapter;

    private VoicekitCallback voicekitCallback;

    /**
     * Shared by uploadDataToObs and postOperationMessage. Each call replaces both fields with the
     * newest callback and adapter, and release leaves them untouched.
     */
    private VoicekitCallbackAdapter aidlCallbackAdapter;

    /**
     *
     * Constructor
     *
     * @param voiceControl object of service remote service implementation
     *
     **/
    public VoiceControlImpl(IVoiceControlInterface voiceControl) {
        this.voiceControl = voiceControl;
    }

    @Override
    public void init(Intent intent, VoiceControlListener listener) {
        try {
            // The listener and adapter are assigned before the remote call, so they stay set even
            // when init fails remotely; isReady then stays false until the adapter reports
            // isInited.
            this.voiceControlListener = listener;
            aidlControlListenerAdapter = new VoiceControlListenerAdapter(voiceControlListener);
            voiceControl.init(intent, aidlControlListenerAdapter);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "init remote exception");
        }
    }

    @Override
    public boolean isReady() {
        // False before init, after release, and until the adapter reports that it has been
        // initialized.
        return aidlControlListenerAdapter != null && aidlControlListenerAdapter.isInited();
    }

    @Override
    public boolean isRecognizing() {
        try {
            // A RemoteException yields false, which callers cannot tell apart from "not
            // recognizing".
            return voiceControl.isRecognizing();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "isRecognizing remote exception");
        }
        return false;
    }

    @Override
    public void recognizeVoice(Intent startParams) {
        try {
            // This layer makes no readiness check, so a call before init is sent to the remote
            // side as is.
            voiceControl.recognizeVoice(startParams);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "recognizeVoice remote exception");
        }
    }

    @Override
    public void recognizeText(Intent intent) {
        try {
            voiceControl.recognizeText(intent);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "recognizeText remote exception");
        }
    }

    @Override
    public void switchRecognizeEngine(Intent intent) {
        try {
            voiceControl.switchRecognizeEngine(intent);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "switchRecognizeEngine remote exception");
        }
    }

    @Override
    public void uploadDataToObs(String url, Map<String, String> extraInfos, String filePath,
            VoicekitCallback callback) {
        try {
            this.voicekitCallback = callback;
            // Replaces any adapter left by an earlier uploadDataToObs or postOperationMessage
            // call.
            aidlCallbackAdapter = new VoicekitCallbackAdapter(voicekitCallback);
            voiceControl.uploadDataToObs(url, extraInfos, filePath, aidlCallbackAdapter);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "uploadDataToObs remote exception");
        }
    }

    @Override
    public void postOperationMessage(Intent operationIntent, VoicekitCallback callback) {
        try {
            this.voicekitCallback = callback;
            aidlCallbackAdapter = new VoicekitCallbackAdapter(voicekitCallback);
            // Uses the same shared fields as uploadDataToObs, so the adapter from that call is no
            // longer referenced here after this one.
            voiceControl.postOperationMessage(operationIntent, aidlCallbackAdapter);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "postOperationMessage remote exception");
        }
    }

    @Override
    public void stopRecognize() {
        try {
            voiceControl.stopRecognize();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "stopRecognize remote exception");
        }
    }

    @Override
    public void writeAudio(byte[] bytes, int offset, int length) {
        try {
            // No range check is made here, so an offset or length outside the array is passed on
            // exactly as given.
            voiceControl.writeAudio(bytes, offset, length);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "writeAudio remote exception");
        }
    }

    @Override
    public void release() {
        try {
            // The adapter release and the listener clearing share the try with the remote release,
            // so they run only when the remote call returns normally; once they run, isReady is
            // false.
            voiceControl.release();
            if (aidlControlListenerAdapter != null) {
                aidlControlListenerAdapter.release();
                aidlControlListenerAdapter = null;
            }

            this.voiceControlListener = null;
        } catch (RemoteException e) {
            LogUtil.error(TAG, "release remote exception");
        }
    }

    @Override
    public void renewSession(Intent intent) {
        try {
            // The intent is passed through; this class keeps no session state of its own.
            voiceControl.renewSession(intent);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "renewSession remote exception");
        }
    }

    @Override
    public void stopBusiness(Intent intent) {
        try {
            voiceControl.stopBusiness(intent);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "stopBusiness remote exception");
        }
    }

    @Override
    public void updateVoiceContext(String context) {
        try {
            voiceControl.updateVoiceContext(context);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "updateVoiceContext remote exception");
        }
    }

    @Override
    public void updateVoiceEvent(String event) {
        try {
            voiceControl.updateVoiceEvent(event);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "updateVoiceEvent remote exception");
        }
    }

    @Override
    public void uploadClientInfo(Session session, String clientInfo) {
        try {
            voiceControl.uploadClientInfo(session, clientInfo);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "uploadClientInfo remote exception");
        }
    }

    @Override
    public void updateSwitch(Intent updateIntent) {
        try {
            voiceControl.updateSwitch(updateIntent);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "updateSwitch remote exception");
        }
    }

    @Override
    public void updateLexicon(Map<String, String> lexiconData) {
        try {
            // The map goes across as given; this class keeps no copy.
            voiceControl.updateLexicon(lexiconData);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "updateLexicon remote exception");
        }
    }

    @Override
    public void updateNluSceneHotwords(String hotWords) {
        try {
            voiceControl.updateNluSceneHotwords(hotWords);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "updateNluSceneHotwords remote exception");
        }
    }

    @Override
    public void uploadContactInfo(Bundle bundle) {
        try {
            // The Bundle is passed on as is and not kept here.
            voiceControl.uploadContactInfo(bundle);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "uploadContactInfo remote exception");
        }
    }

    @Override
    public void uploadAppInfo(String appListUpload) {
        try {
            voiceControl.uploadAppInfo(appListUpload);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "uploadAppInfo remote exception");
        }
    }

    @Override
    public void deleteContactInfo() {
        try {
            // Takes no arguments and changes no local state, so its effect is visible only on the
            // remote side.
            voiceControl.deleteContactInfo();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "deleteContactInfo remote exception");
        }
    }

    @Override
    public void deleteAppInfo() {
        try {
            voiceControl.deleteAppInfo();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "deleteAppInfo remote exception");
        }
    }

    @Override
    public void refreshData(Intent data) {
        try {
            voiceControl.refreshData(data);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "refreshData remote exception");
        }
    }

    @Override
    public long getDialogId() {
        // Read from the local BusinessFlowId singleton, so this works without a live remote
        // connection and cannot fail with RemoteException.
        return BusinessFlowId.getInstance().getDialogId();
    }

    @Override
    public int getInteractionId() {
        // Same local source as getDialogId.
        return BusinessFlowId.getInstance().getInteractionId();
    }

    @Override
    public void handleBusinessFinished(Session session) {
        try {
            // The Session goes straight to the remote side; the local BusinessFlowId read by
            // getDialogId is not updated here.
            voiceControl.handleBusinessFinished(session);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "handleBusinessFinished remote exception");
        }
    }

    @Override
    public void cancelRecognize() {
        try {
            voiceControl.cancelRecognize();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "cancelRecognize remote exception");
        }
    }

    @Override
    public void cancelRecognizeAndBusiness() {
        try {
            // A separate remote method from cancelRecognize; neither touches local state in this
            // class.
            voiceControl.cancelRecognizeAndBusiness();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "cancelRecognizeAndBusiness remote exception");
        }
    }

    /**
     * Upload hotwords
     *
     * @param hotwordsInfo Content of the hotwords to be uploaded
     **/
    @Override
    public void uploadHotWords(Bundle hotwordsInfo) {
        try {
            voiceControl.uploadHotWords(hotwordsInfo);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "uploadHotWords remote exception");
        }
    }

    @Override
    public void cancelStreamResult() {
        try {
            voiceControl.cancelStreamResult();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "cancelStreamResult remote exception");
        }
    }

    @Override
    public void clearContext() {
        try {
            // No context is held locally, so the clear takes place only on the remote side.
            voiceControl.clearContext();
        } catch (RemoteException e) {
            LogUtil.error(TAG, "clearContext remote exception");
        }
    }
}
