/*
 * Implements SpeechRecognizer on top of AiEngineService. init picks a binder name from the
 * engineType parameter and starts the bind. The service callback wraps the returned sub binder in
 * a SpeechRecognizerWrapper and initializes it with a listener adapter around the app listener.
 * Other calls forward to the current wrapper and only log when none exists, so calls made before
 * the connection completes are lost. Errors reach the app listener with code 1001 from binding,
 * 1003 from wrapper init and 1006 on disconnect. destroy tears everything down and nulls
 * aiEngineService, after which init reports 1007.
 */
package com.hihonor.voicekit.voice.service.asr;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizer;
import com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizerListener;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer;
import com.hihonor.voicekit.voice.service.AiEngineService;
import com.hihonor.voicekit.voice.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

/**
 * SpeechRecognizer Implement
 */
public class SpeechRecognizerImpl implements SpeechRecognizer {
    private static final String TAG = "SpeechRecognizerImpl";

    /**
     * Created only in onServiceConnected and cleared on disconnect or destroy; null means no
     * remote recognizer is available.
     */
    private SpeechRecognizerWrapper speechRecognizerWrapper = null;

    /**
     * Saved by init and handed to the wrapper's init once the service connects.
     */
    private Map<String, String> initParas;

    private String binderName = "";

    private SpeechRecognizerListener appListener;

    private SpeechRecognizerListenerAdapter aidlListenerAdapter;

    /**
     * Nulled only by destroy; isAiEngineDead treats that null as the end of this instance's life.
     */
    private AiEngineService aiEngineService;

    private AiEngineService.ServiceCallback serviceCallback;

    public SpeechRecognizerImpl(Context context) {
        aiEngineService = new AiEngineService(context);
        serviceCallback = new AiEngineService.ServiceCallback() {
            @Override
            public void onServiceError(int errorCode, String errorMessage) {
                // Service-side failures are forwarded with the code AiEngineService chose.
                onErrorSafely(errorCode, errorMessage);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.info(TAG, "aiengine service connected");
                // Rejects a connection that completes after destroy; because destroy also cleared
                // appListener, the error reaches no one.
                if (isAiEngineDead()) {
                    onErrorSafely(1001, "service connected, but aiengine dead");
                    return;
                }
                try {
                    // A new adapter is built per connection, so its inited and started flags start
                    // at false after each reconnect.
                    aidlListenerAdapter = new SpeechRecognizerListenerAdapter(appListener);
                    speechRecognizerWrapper
                            = new SpeechRecognizerWrapper(ISpeechRecognizer.Stub.asInterface(service));
                    speechRecognizerWrapper.init(initParas, aidlListenerAdapter);
                } catch (IllegalStateException | NullPointerException e) {
                    onErrorSafely(1003, "init error " + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.info(TAG, "asr service disconnected");
                // Dropping the wrapper and adapter makes isHasInited false, so a later init binds
                // again.
                speechRecognizerWrapper = null;
                aidlListenerAdapter = null;
                onErrorSafely(1006, "service disconnected");
            }
        };
    }

    @Override
    public void init(Map<String, String> initParams, SpeechRecognizerListener speechRecognizerListener) {
        LogUtil.info(TAG, "init called");
        // A null listener throws here, before any state changes.
        Objects.requireNonNull(speechRecognizerListener);
        if (isAiEngineDead()) {
            speechRecognizerListener.onError(1007, "init call dead aiengine");
            return;
        }
        // A repeat init after the remote side reported onInited replays onInited to the listener
        // passed in and does not rebind.
        if (isHasInited()) {
            LogUtil.info(TAG, "already init");
            speechRecognizerListener.onInited();
            return;
        }
        // normal maps to asr_binder, keyword to keyword_binder and command to command_binder; null
        // params or no engineType key default to asr_binder. Any other value, such as "dictation",
        // is logged and returns without binding or calling the listener.
        if (initParams != null && initParams.containsKey("engineType")) {
            String engineType = initParams.get("engineType");
            if ("normal".equals(engineType)) {
                binderName = "asr_binder";
            } else if("keyword".equals(engineType)){
                binderName = "keyword_binder";
            } else if("command".equals(engineType)){
                binderName = "command_binder";
            } else {
                LogUtil.error(TAG, "engine type is unknown, please check and retry.");
                return;
            }
        } else {
            binderName = "asr_binder";
        }
        LogUtil.info(TAG, "binder name = " + binderName);
        // Stored before binding because the connection callback reads both.
        appListener = speechRecognizerListener;
        initParas = initParams;
        // bind aiengine
        aiEngineService.bindService(binderName, serviceCallback);
    }

    @Override
    public void startRecognize(Map<String, String> startParams) {
        LogUtil.info(TAG, "startRecognize called");
        // Skipped once the adapter has recorded onSpeechStart for the current connection.
        if (isHasStarted()) {
            LogUtil.debug(TAG, "already start recognize");
            return;
        }

        // Local copy, so a disconnect that nulls the field between the check and the call cannot
        // cause a NullPointerException.
        SpeechRecognizerWrapper wrapper = speechRecognizerWrapper;

        if (wrapper != null) {
            wrapper.startRecognize(startParams);
        } else {
            LogUtil.error(TAG, "startRecognize error");
        }
    }

    @Override
    public void stopRecognize() {
        LogUtil.info(TAG, "stopRecognize called");
        SpeechRecognizerWrapper wrapper = speechRecognizerWrapper;
        if (wrapper != null) {
            wrapper.stopRecognize();
        } else {
            LogUtil.error(TAG, "stopRecognize error");
        }
    }

    @Override
    public void writeAudio(byte[] buffer, int offset, int length) {
        SpeechRecognizerWrapper wrapper = speechRecognizerWrapper;
        if (wrapper != null) {
            wrapper.writeAudio(buffer, offset, length);
        } else {
            LogUtil.error(TAG, "writeAudio error");
        }
    }

    @Override
    public void cancelRecognize() {
        LogUtil.info(TAG, "cancelRecognize called");
        SpeechRecognizerWrapper wrapper = speechRecognizerWrapper;
        if (wrapper != null) {
            wrapper.cancelRecognize();
        } else {
            LogUtil.error(TAG, "cancelRecognize error");
        }
    }

    @Override
    public void destroy() {
        LogUtil.info(TAG, "destroy called");
        // remove aidl binder
        SpeechRecognizerWrapper wrapper = speechRecognizerWrapper;
        if (wrapper != null) {
            // Order is wrapper first, then the binding, then the adapter, so remote callbacks
            // arriving late reach no app listener.
            wrapper.destroy();
            speechRecognizerWrapper = null;
        }
        // unbind aiengine
        if (aiEngineService != null) {
            // unbindService clears AiEngineService's stored callback and drops its queued
            // connection events.
            aiEngineService.unbindService();
            aiEngineService = null;
        }
        serviceCallback = null;
        // release listener
        if (aidlListenerAdapter != null) {
            aidlListenerAdapter.release();
            aidlListenerAdapter = null;
        }
        appListener = null;
    }

    @Override
    public void updateLexicon(Map<String, String> lexiconData) {
        LogUtil.info(TAG, "update lexicon called");
        SpeechRecognizerWrapper wrapper = speechRecognizerWrapper;
        if (wrapper != null) {
            wrapper.updateLexicon(lexiconData);
        } else {
            LogUtil.error(TAG, "update lexicon error");
        }
    }

    private boolean isHasInited() {
        // Both flags come from remote callbacks recorded on the adapter; with no adapter, nothing
        // counts as inited or started.
        return aidlListenerAdapter != null && aidlListenerAdapter.isInited();
    }

    private boolean isHasStarted() {
        return aidlListenerAdapter != null && aidlListenerAdapter.isStarted();
    }

    private boolean isAiEngineDead() {
        return aiEngineService == null;
    }

    private void onErrorSafely(int errorCode, String errorMessage) {
        // Errors raised before init stored a listener, or after destroy cleared it, are dropped.
        if (appListener != null) {
            appListener.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void writeAudioOnFailed(byte[] buffer, boolean isOffline) {
        SpeechRecognizerWrapper wrapper = speechRecognizerWrapper;
        if (wrapper != null) {
            wrapper.writeAudioOnFailed(buffer, isOffline);
        } else {
            LogUtil.error(TAG, "writeAudioOnFailed error");
        }
    }
}
