/*
 * Forwards speech-recognition calls to a single ISpeechRecognizer instance. Most calls are logged
 * under one tag, and any RemoteException they raise is written to the error log and not rethrown.
 * Callers of those methods therefore see neither a checked exception nor a failure signal. The
 * capability query is the exception and passes RemoteException on to its caller. The wrapped
 * instance is fixed at construction, and asBinder exposes that instance's binder, not one of the
 * wrapper's own.
 */
package com.hihonor.voicekit.voice.service.asr;

import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener;
import com.hihonor.voicekit.voice.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class SpeechRecognizerWrapper implements ISpeechRecognizer {
    private static final String TAG = "SpeechRecognizerWrapper";

    /**
     * Assigned only by the constructor and never checked for null, so with a null instance each
     * forwarding call throws NullPointerException instead of being caught.
     */
    private ISpeechRecognizer speechRecognizer;

    public SpeechRecognizerWrapper(ISpeechRecognizer inst) {
        speechRecognizer = inst;
    }

    @Override
    public void init(Map<String, String> parameters, ISpeechRecognizerListener listener) {
        LogUtil.info(TAG, "init, params: " + parameters + "listener: " + listener);
        try {
            speechRecognizer.init(parameters, listener);
        } catch (RemoteException e) {
            // A failed remote call ends here. The caller returns normally with no indication that
            // the service never received the request.
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void startRecognize(Map<String, String> parameters) {
        LogUtil.info(TAG, "startRecognize, params: " + parameters);
        try {
            speechRecognizer.startRecognize(parameters);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void stopRecognize() {
        LogUtil.info(TAG, "stopRecognize");
        try {
            speechRecognizer.stopRecognize();
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void writeAudio(byte[] buffer, int offset, int length) {
        // Logs only the call name. The buffer, offset and length go to the remote side unchanged
        // and unchecked.
        LogUtil.info(TAG, "writeAudio");
        try {
            speechRecognizer.writeAudio(buffer, offset, length);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void cancelRecognize() {
        LogUtil.info(TAG, "cancelRecognize");
        try {
            speechRecognizer.cancelRecognize();
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void destroy() {
        LogUtil.info(TAG, "destroy");
        try {
            speechRecognizer.destroy();
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void writeAudioOnFailed(byte[] buffer, boolean isGlobalSet) {

    }

    /**
     * Unlike the logging methods, this one lets RemoteException reach the caller, who must handle
     * it.
     */
    @Override
    public List<String> getAsrSupportAbility() throws RemoteException {
        return speechRecognizer.getAsrSupportAbility();
    }

    @Override
    public void updateLexicon(Map<String, String> initialParams) {
        LogUtil.info(TAG, "update lexicon");
        try {
            speechRecognizer.updateLexicon(initialParams);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public IBinder asBinder() {
        // Delegates to the wrapped instance, so the binder identity reported is the remote
        // recognizer's and not this wrapper's.
        return speechRecognizer.asBinder();
    }
}
