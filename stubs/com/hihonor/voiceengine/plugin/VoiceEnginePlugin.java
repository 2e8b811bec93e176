// Stand-in for the voice engine app (com.hihonor.voiceengine): the IPluginService binder behind its PluginService
// and NlpPluginService, handing out the engine binders by name. No speech, language or dialog engine runs here, so
// each engine answers through its own AIDL with ENGINE_UNAVAILABLE: listeners get that error code, calls that reply
// with a string get NO_RESULT, which carries the error both as code/message and as errorCode/errorMsg (the shape
// the gallery intention reply is read in). Unknown engine names give no binder.
package com.hihonor.voiceengine.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.aipluginengine.voiceservice.common.Session;
import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.dm.service.IDialogInterface;
import com.hihonor.voicekit.dm.service.IDialogListener;
import com.hihonor.voicekit.dm.service.IDialogStreamListener;
import com.hihonor.voicekit.ids.service.IDSServiceInterface;
import com.hihonor.voicekit.nlg.service.INLGResultListener;
import com.hihonor.voicekit.nlg.service.INLGService;
import com.hihonor.voicekit.nlu.service.INLUService;
import com.hihonor.voicekit.personaltts.service.IPersonTts;
import com.hihonor.voicekit.personaltts.service.IResultListener;
import com.hihonor.voicekit.personaltts.service.ISynthesisListener;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener;
import com.hihonor.voicekit.voice.remote.translation.IDetectListener;
import com.hihonor.voicekit.voice.remote.translation.ITextTranslation;
import com.hihonor.voicekit.voice.remote.translation.ITranslation;
import com.hihonor.voicekit.voice.remote.translation.ITranslationListener;
import com.hihonor.voicekit.voice.remote.tts.ISpeechSynthesizer;
import com.hihonor.voicekit.voice.remote.tts.ITtsListener;
import com.hihonor.voicekit.voiceservice.remote.IVoiceService;
import com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener;
import com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface;
import com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlListener;
import com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoicekitCallback;
import com.hihonor.voicekit.voiceservice.remote.voicetrans.IVoicetransInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoiceEnginePlugin extends IPluginService.Stub {
    public static final String PACKAGE_NAME = "com.hihonor.voiceengine";

    public static final String PLUGIN_SERVICE = "com.hihonor.voiceengine.plugin.PluginService";

    public static final String NLP_PLUGIN_SERVICE = "com.hihonor.voiceengine.plugin.NlpPluginService";

    public static final int ENGINE_UNAVAILABLE = 1002;

    public static final String UNAVAILABLE_MSG = "engine not available on this device";

    public static final String NO_RESULT = "{\"code\":4,\"message\":\"" + UNAVAILABLE_MSG
            + "\",\"errorCode\":\"4\",\"errorMsg\":\"" + UNAVAILABLE_MSG + "\"}";

    @Override
    public IBinder getSplitBinderByEngineName(String engineName) {
        if (engineName == null) {
            return null;
        }
        switch (engineName) {
            case "nlu_binder":
                return new Nlu();
            case "central_control_nlu_binder":
                return new CentralNlu();
            case "asr_binder":
            case "keyword_binder":
            case "command_binder":
                return new Asr();
            case "tts_binder":
                return new Tts();
            case "translation_binder":
                return new Translation();
            case "personaltts_binder":
                return new PersonTts();
            case "intention_agent_binder":
                return new Dialog();
            case "ids_binder":
                return new Ids();
            case "nlg_binder":
                return new Nlg();
            case "voiceservice_binder":
                return new Voice();
            default:
                return null;
        }
    }

    private static final class Nlu extends INLUService.Stub {
        @Override
        public String executeNluService(String appId, String jsonStr, String packageName, Map extendToPlugin) {
            return NO_RESULT;
        }
    }

    private static final class CentralNlu extends com.hihonor.voicekit.nlu.analyzer.service.INLUService.Stub {
        @Override
        public String executeNluServiceWithCallback(String serviceName, String jsonText, String packageName,
                Map<String, String> params, IBinder callback) {
            return NO_RESULT;
        }
    }

    private static final class Asr extends ISpeechRecognizer.Stub {
        private ISpeechRecognizerListener listener;

        @Override
        public void init(Map<String, String> paramsMap, ISpeechRecognizerListener listener) throws RemoteException {
            this.listener = listener;
            if (listener != null) {
                listener.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
        }

        @Override
        public void startRecognize(Map<String, String> paramsMap) throws RemoteException {
            if (listener != null) {
                listener.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
        }

        @Override
        public void stopRecognize() {
        }

        @Override
        public void writeAudio(byte[] audio, int offset, int length) {
        }

        @Override
        public void cancelRecognize() {
        }

        @Override
        public void destroy() {
            listener = null;
        }

        @Override
        public List<String> getAsrSupportAbility() {
            return new ArrayList<>();
        }

        @Override
        public void updateLexicon(Map<String, String> paramsMap) {
        }

        @Override
        public void writeAudioOnFailed(byte[] audio, boolean isEnd) {
        }
    }

    private static final class Tts extends ISpeechSynthesizer.Stub {
        @Override
        public void init(Map<String, String> initialParams, ITtsListener ttsListener) throws RemoteException {
            if (ttsListener != null) {
                ttsListener.onInitError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
        }

        @Override
        public void speak(Map<String, String> params) {
        }

        @Override
        public boolean isSpeaking() {
            return false;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void delete(Map<String, String> params) {
        }

        @Override
        public void destroy() {
        }
    }

    private static final class Translation extends ITranslation.Stub {
        @Override
        public ITextTranslation createTextTranslation() {
            return new ITextTranslation.Stub() {
                @Override
                public void init(Map<String, String> params, ITranslationListener listener)
                        throws RemoteException {
                    if (listener != null) {
                        listener.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
                    }
                }

                @Override
                public void detect(Map<String, String> params, IDetectListener listener)
                        throws RemoteException {
                    if (listener != null) {
                        listener.onDetectError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
                    }
                }

                @Override
                public void destroy() {
                }
            };
        }
    }

    private static final class PersonTts extends IPersonTts.Stub {
        @Override
        public void init(Map<String, String> initAuthResult, IResultListener callback) throws RemoteException {
            if (callback != null) {
                callback.onInitError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
        }

        @Override
        public void startSynthesis(String appId, String toneName, String text, ISynthesisListener callback)
                throws RemoteException {
            fail(callback);
        }

        @Override
        public void stopSynthesis(String appId) {
        }

        @Override
        public void destroyEngine() {
        }

        @Override
        public void startStreamSynthesis(Bundle params, ISynthesisListener callback) throws RemoteException {
            fail(callback);
        }

        @Override
        public void loadCacheAudio(Bundle params, ISynthesisListener callback) throws RemoteException {
            fail(callback);
        }

        private static void fail(ISynthesisListener callback) throws RemoteException {
            if (callback != null) {
                callback.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
        }
    }

    private static final class Dialog extends IDialogInterface.Stub {
        @Override
        public void init(IDialogListener listener) throws RemoteException {
            if (listener != null) {
                listener.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
        }

        @Override
        public String doDialog(String content) {
            return NO_RESULT;
        }

        @Override
        public String doDialogStream(String content, IDialogStreamListener vtListener) throws RemoteException {
            if (vtListener != null) {
                vtListener.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
            return NO_RESULT;
        }

        @Override
        public void destroy() {
        }
    }

    private static final class Ids extends IDSServiceInterface.Stub {
        @Override
        public String update(String recordListStr) {
            return NO_RESULT;
        }

        @Override
        public String updateHotWords(String updateHotWordsStr) {
            return NO_RESULT;
        }

        @Override
        public String query(String querylistStr) {
            return NO_RESULT;
        }

        @Override
        public String delete(String deletelistStr) {
            return NO_RESULT;
        }

        @Override
        public String queryHotWords(String queryHotWordsStr) {
            return NO_RESULT;
        }

        @Override
        public String deleteHotWords(String deleteHotWordsStr) {
            return NO_RESULT;
        }

        @Override
        public String syncGeneralDataFromCloud(String className) {
            return NO_RESULT;
        }

        @Override
        public String updateDialogHistory(String param) {
            return NO_RESULT;
        }

        @Override
        public String queryDialogHistory(String param) {
            return NO_RESULT;
        }

        @Override
        public void destroy() {
        }
    }

    private static final class Nlg extends INLGService.Stub {
        @Override
        public String executeNlgService(String serviceName, String requestJson, String pkgName, Map bundle,
                INLGResultListener callback) throws RemoteException {
            if (callback != null) {
                callback.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
            return NO_RESULT;
        }

        @Override
        public String generateText(String request) {
            return NO_RESULT;
        }
    }

    private static final class Voice extends IVoiceService.Stub {
        @Override
        public void init(Map<String, String> publicParams, IVoiceServiceListener listener) throws RemoteException {
            if (listener != null) {
                listener.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
        }

        @Override
        public void destroy() {
        }

        @Override
        public IVoiceControlInterface createVoiceControlImpl() {
            return new VoiceControl();
        }

        @Override
        public IVoicetransInterface createVoiceTransImpl() {
            return null;
        }
    }

    private static final class VoiceControl extends IVoiceControlInterface.Stub {
        private IVoiceControlListener listener;

        @Override
        public void init(Intent params, IVoiceControlListener callback) throws RemoteException {
            listener = callback;
            fail();
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public boolean isRecognizing() {
            return false;
        }

        @Override
        public void switchRecognizeEngine(Intent params) {
        }

        @Override
        public void recognizeVoice(Intent data) throws RemoteException {
            fail();
        }

        @Override
        public void recognizeText(Intent params) throws RemoteException {
            fail();
        }

        @Override
        public void cancelRecognize() {
        }

        @Override
        public void cancelRecognizeAndBusiness() {
        }

        @Override
        public void stopRecognize() {
        }

        @Override
        public void writeAudio(byte[] audio, int offset, int size) {
        }

        @Override
        public void release() {
            listener = null;
        }

        @Override
        public void renewSession(Intent params) {
        }

        @Override
        public void stopBusiness(Intent data) {
        }

        @Override
        public void updateVoiceContext(String context) {
        }

        @Override
        public void updateVoiceEvent(String event) {
        }

        @Override
        public void updateSwitch(Intent data) {
        }

        @Override
        public void updateLexicon(Map<String, String> words) {
        }

        @Override
        public void updateNluSceneHotwords(String extra) {
        }

        @Override
        public void uploadContactInfo(Bundle bundle) {
        }

        @Override
        public void uploadAppInfo(String appListUpload) {
        }

        @Override
        public void deleteContactInfo() {
        }

        @Override
        public void deleteAppInfo() {
        }

        @Override
        public void refreshData(Intent intent) {
        }

        @Override
        public long getDialogId() {
            return 0;
        }

        @Override
        public int getInteractionId() {
            return 0;
        }

        @Override
        public void uploadClientInfo(Session session, String layoutId) {
        }

        @Override
        public void handleBusinessFinished(Session session) {
        }

        @Override
        public void uploadDataToObs(String url, Map<String, String> header, String pathWithKey,
                IVoicekitCallback callback) {
        }

        @Override
        public void postOperationMessage(Intent operationInfo, IVoicekitCallback callBack) {
        }

        @Override
        public void uploadHotWords(Bundle bundle) {
        }

        @Override
        public void cancelStreamResult() {
        }

        @Override
        public void clearContext() {
        }

        private void fail() throws RemoteException {
            if (listener != null) {
                listener.onError(ENGINE_UNAVAILABLE, UNAVAILABLE_MSG);
            }
        }
    }
}
