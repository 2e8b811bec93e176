/*
 * Implements the app-facing personal TTS service by binding to a remote engine and forwarding
 * calls to it. init stores the listener and parameters, then asks AiEngineService to bind. When
 * the connection arrives, the service callback builds the IPersonTts proxy, an InitListenerAdapter
 * and a PersonTtsWrapper, and then either asks the engine to init or reports success directly.
 * Synthesis calls go through the wrapper, so they only log until a connection has produced one.
 * Binding errors and disconnection are reported to the stored InitListener. destroyEngine destroys
 * the engine, unbinds and clears the shared state, so a later init reports code 1007.
 */
package com.hihonor.voicekit.personaltts.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.personaltts.interfaces.InitListener;
import com.hihonor.voicekit.personaltts.interfaces.PersonTtsService;
import com.hihonor.voicekit.personaltts.interfaces.SynthesisCallback;
import com.hihonor.voicekit.personaltts.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

public class PersonServiceImpl implements PersonTtsService {
    private static final String TAG = "PersonServiceImpl";
    /**
     * Set to null by destroyEngine, which isAiEngineDead uses to refuse further init calls.
     */
    private AiEngineService aiEngineService;
    /**
     * Set by init and read by the connection callbacks, which is why init stores it before
     * binding.
     */
    private InitListener initListener;
    private InitListenerAdapter initListenerAdapter;
    private Map<String, String> initParams;
    /**
     * Remote engine proxy, set on connection and cleared on disconnection.
     */
    private IPersonTts personTtsService;
    /**
     * Created on connection and cleared by destroyEngine; each synthesis method checks it before
     * forwarding.
     */
    private PersonTtsWrapper personTtsWrapper;
    private AiEngineService.ServiceCallback serviceCallback;
    private SynthesisCallback synthesisCallback;
    private SynthesisCallbackAdapter synthesisCallbackAdapter;

    /**
     * With this constructor, a connection always asks the engine to init with initParams, and
     * failures during that step are only logged.
     */
    public PersonServiceImpl(Context context) {
        Objects.requireNonNull(context);
        this.aiEngineService = new AiEngineService(context);
        this.serviceCallback = new AiEngineService.ServiceCallback() {
            @Override // com.hihonor.voicekit.personaltts.service.AiEngineService.ServiceCallback
            public void onServiceError(int errorCode, String errorMessage) {
                LogUtil.warning(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK service error, code:" + errorCode);
                // Passed on to the app's InitListener, if one has been stored.
                PersonServiceImpl.this.onErrorSafely(errorCode, errorMessage);
            }

            @Override // com.hihonor.voicekit.personaltts.service.AiEngineService.ServiceCallback
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.info(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK personal tts engine service connected");
                try {
                    // Order matters: the adapter needs the initListener stored by init, and both
                    // the wrapper and the init call need the proxy built on this line.
                    PersonServiceImpl.this.personTtsService = IPersonTts.Stub.asInterface(service);
                    PersonServiceImpl.this.initListenerAdapter = new InitListenerAdapter(PersonServiceImpl.this.initListener);
                    PersonServiceImpl.this.personTtsWrapper = new PersonTtsWrapper(PersonServiceImpl.this.personTtsService);
                    // The engine reports the init outcome through initListenerAdapter, which
                    // relays it to the InitListener.
                    PersonServiceImpl.this.personTtsService.init(PersonServiceImpl.this.initParams, PersonServiceImpl.this.initListenerAdapter);
                } catch (IllegalStateException | NullPointerException e) {
                    // A null initListener makes the adapter constructor throw
                    // NullPointerException, which is caught here.
                    LogUtil.error(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK personal tts service init error");
                } catch (RemoteException e) {
                    LogUtil.error(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK personal tts service init RemoteException: " + e.getMessage());
                }
            }

            @Override // com.hihonor.voicekit.personaltts.service.AiEngineService.ServiceCallback
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.info(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK personal tts service disconnected");
                PersonServiceImpl.this.initListenerAdapter = null;
                PersonServiceImpl.this.personTtsService = null;
                // Uses the same code 1006 that bindError reports.
                PersonServiceImpl.this.onErrorSafely(1006, "personal tts service disconnected");
            }
        };
    }

    /**
     * canLoadResource chooses whether the engine is asked to init with initParams; otherwise
     * success is reported locally once the proxy and wrapper exist.
     */
    public PersonServiceImpl(Context context, final boolean canLoadResource) {
        Objects.requireNonNull(context);
        this.aiEngineService = new AiEngineService(context);
        this.serviceCallback = new AiEngineService.ServiceCallback() {
            @Override // com.hihonor.voicekit.personaltts.service.AiEngineService.ServiceCallback
            public void onServiceError(int errorCode, String errorMessage) {
                LogUtil.warning(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK service error, code:" + errorCode);
                PersonServiceImpl.this.onErrorSafely(errorCode, errorMessage);
            }

            @Override // com.hihonor.voicekit.personaltts.service.AiEngineService.ServiceCallback
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.info(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK personal tts engine service connected");
                try {
                    PersonServiceImpl.this.personTtsService = IPersonTts.Stub.asInterface(service);
                    PersonServiceImpl.this.initListenerAdapter = new InitListenerAdapter(PersonServiceImpl.this.initListener);
                    PersonServiceImpl.this.personTtsWrapper = new PersonTtsWrapper(PersonServiceImpl.this.personTtsService);
                    // canLoadResource is captured from the constructor argument, so one instance
                    // always takes the same branch.
                    if (canLoadResource) {
                        LogUtil.info(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK load personal tts engine resources");
                        PersonServiceImpl.this.personTtsService.init(PersonServiceImpl.this.initParams, PersonServiceImpl.this.initListenerAdapter);
                    } else {
                        // Called directly in-process, since the engine is not asked to init.
                        PersonServiceImpl.this.initListenerAdapter.onInitSuccess();
                    }
                } catch (IllegalStateException | NullPointerException e) {
                    LogUtil.error(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK personal tts service init error");
                    // In this constructor's callback, init failures are also reported to the app
                    // as error 1006.
                    PersonServiceImpl.this.bindError();
                } catch (RemoteException e) {
                    LogUtil.error(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK personal tts service init RemoteException: " + e.getMessage());
                    PersonServiceImpl.this.bindError();
                }
            }

            @Override // com.hihonor.voicekit.personaltts.service.AiEngineService.ServiceCallback
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.info(PersonServiceImpl.TAG, "PERSONAL_TTS_SDK personal tts service disconnected");
                PersonServiceImpl.this.initListenerAdapter = null;
                PersonServiceImpl.this.personTtsService = null;
                PersonServiceImpl.this.onErrorSafely(1006, "personal tts service disconnected");
            }
        };
    }

    /**
     * Reports error 1006 through the adapter, so it needs initListenerAdapter to have been
     * assigned before it runs.
     */
    private void bindError() {
        try {
            this.initListenerAdapter.onInitError(1006, "bind error");
        } catch (RemoteException e) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK personal tts service init RemoteException: " + e.getMessage());
        }
    }

    @Override // com.hihonor.voicekit.personaltts.interfaces.PersonTtsService
    public void init(Map<String, String> parameters, InitListener listener) {
        LogUtil.info(TAG, "PERSONAL_TTS_SDK start init personal tts engine");
        // Null arguments throw at once. After destroyEngine, the listener receives 1007
        // synchronously and nothing is bound.
        if (parameters == null || listener == null) {
            throw new NullPointerException("init parameters or listener is null");
        } else if (isAiEngineDead()) {
            listener.onError(1007, "init call dead aiengine");
        } else {
            // Stored before bindService because the connection callback reads both fields.
            this.initListener = listener;
            this.initParams = parameters;
            // The connection outcome comes back through serviceCallback rather than through a
            // return value.
            this.aiEngineService.bindService("personaltts_binder", this.serviceCallback);
        }
    }

    @Override // com.hihonor.voicekit.personaltts.interfaces.PersonTtsService
    public void startStreamSynthesis(Bundle bundle, SynthesisCallback callback) throws RemoteException {
        LogUtil.info(TAG, "PERSONAL_TTS_SDK start synthesis");
        // The wrapper is checked before the arguments, so before a connection even null arguments
        // only produce a log line.
        if (this.personTtsWrapper == null) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK personTtsWrapper is null, return");
        } else if (bundle == null || callback == null) {
            throw new NullPointerException("synthesis bundle or synthesisCallback is null");
        } else {
            // Each call replaces the stored callback and adapter, so only the latest request's
            // callback is held here.
            this.synthesisCallback = callback;
            this.synthesisCallbackAdapter = new SynthesisCallbackAdapter(this.synthesisCallback);
            this.personTtsWrapper.startStreamSynthesis(bundle, this.synthesisCallbackAdapter);
        }
    }

    @Override // com.hihonor.voicekit.personaltts.interfaces.PersonTtsService
    public void loadCacheAudio(Bundle bundle, SynthesisCallback callback) throws RemoteException {
        LogUtil.info(TAG, "PERSONAL_TTS_SDK start loadCacheAudio");
        if (this.personTtsWrapper == null) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK personTtsWrapper is null, return");
            return;
        }
        // Unlike the other synthesis methods, this one does no null checks; bundle and callback go
        // straight into a new adapter and then to the wrapper.
        this.synthesisCallback = callback;
        this.synthesisCallbackAdapter = new SynthesisCallbackAdapter(this.synthesisCallback);
        this.personTtsWrapper.loadCacheAudio(bundle, this.synthesisCallbackAdapter);
    }

    @Override // com.hihonor.voicekit.personaltts.interfaces.PersonTtsService
    public void startSynthesis(String appId, String toneName, String text, SynthesisCallback callback) throws RemoteException {
        LogUtil.info(TAG, "PERSONAL_TTS_SDK start synthesis");
        // Arguments are validated first, so null input throws even when no engine is connected.
        if (appId == null || toneName == null || text == null) {
            throw new NullPointerException("synthesis param is null");
        }
        Objects.requireNonNull(callback, "synthesisCallback is null");
        if (this.personTtsWrapper == null) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK personTtsWrapper is null, return");
            return;
        }
        this.synthesisCallback = callback;
        this.synthesisCallbackAdapter = new SynthesisCallbackAdapter(this.synthesisCallback);
        this.personTtsWrapper.startSynthesis(appId, toneName, text, this.synthesisCallbackAdapter);
    }

    @Override // com.hihonor.voicekit.personaltts.interfaces.PersonTtsService
    public void stopSynthesis(String appId) throws RemoteException {
        LogUtil.info(TAG, "PERSONAL_TTS_SDK stop synthesis");
        // appId must be non-null; with no wrapper, the stop request is only logged.
        Objects.requireNonNull(appId, "stop synthesis appId is null");
        if (this.personTtsWrapper == null) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK personTtsWrapper is null, return");
        } else {
            this.personTtsWrapper.stopSynthesis(appId);
        }
    }

    @Override // com.hihonor.voicekit.personaltts.interfaces.PersonTtsService
    public void destroyEngine() throws RemoteException {
        LogUtil.info(TAG, "PERSONAL_TTS_SDK destroy engine");
        // The remote engine is destroyed while the binding is still up; unbinding comes after.
        PersonTtsWrapper wrapper = this.personTtsWrapper;
        if (wrapper != null) {
            wrapper.destroyEngine();
            this.personTtsWrapper = null;
        }
        AiEngineService engineService = this.aiEngineService;
        // Setting aiEngineService to null makes isAiEngineDead true, so later init calls fail with
        // 1007.
        if (engineService != null) {
            engineService.unbindService();
            this.aiEngineService = null;
        }
        // With initListener null, onErrorSafely drops any error reported after this point.
        this.serviceCallback = null;
        this.initListener = null;
        this.initListenerAdapter = null;
        this.synthesisCallbackAdapter = null;
    }

    /**
     * True only after destroyEngine, the one place that clears aiEngineService.
     */
    private boolean isAiEngineDead() {
        return this.aiEngineService == null;
    }

    /**
     * Reads the field once into a local, so the null check and the call see the same listener.
     */
    private void onErrorSafely(int errorCode, String errorMessage) {
        InitListener listener = this.initListener;
        if (listener != null) {
            listener.onError(errorCode, errorMessage);
        }
    }
}
