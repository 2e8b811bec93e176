/*
 * Gives apps a text-to-speech object backed by a synthesizer hosted in a separately bound plugin
 * service. init stores the listener and parameters and binds the plugin. On connection, the
 * plugin's tts split binder becomes an ISpeechSynthesizer, which is wrapped and then initialised
 * with a listener adapter that forwards remote callbacks to the app. speak, isSpeaking, cancel and
 * delete forward through the wrapper only once it exists; otherwise they log an error or return
 * false. destroy unbinds, destroys the remote synthesizer and drops the wrapper, so a later init
 * binds again.
 */
package com.hihonor.voicekit.voice.service.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.voice.interfaces.tts.SpeechSynthesizer;
import com.hihonor.voicekit.voice.interfaces.tts.TtsListener;
import com.hihonor.voicekit.voice.remote.tts.ISpeechSynthesizer;
import com.hihonor.voicekit.voice.remote.tts.ITtsListener;
import com.hihonor.voicekit.voice.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

public class SpeechSynthesizerImpl implements SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizerImpl";
    private Context context;
    /**
     * Null until a connection succeeds, and again after disconnect or destroy. Each forwarding
     * operation checks it before use.
     */
    private SpeechSynthesizerWrapper speechSynthesizer;
    private TtsListener ttsListener;
    private Map<String, String> initParas;
    private static final String GET_INTERFACE_FAILED = "get interface failed";
    /**
     * A single final instance, so bind and unbind pass the same connection object, which the
     * system needs in order to match the registration.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            LogUtil.info(TAG, "onServiceConnected:Get PluginService: " + pluginService);
            // asInterface yields null for a null binder; that case is reported to the listener as
            // 1001.
            if (pluginService == null) {
                onInitError(1001, GET_INTERFACE_FAILED);
                LogUtil.error(TAG, "onServiceConnected:Get PluginService Failed");
                return;
            }
            try {
                ISpeechSynthesizer iSpeechSynthesizer = ISpeechSynthesizer.Stub.asInterface(
                    pluginService.getSplitBinderByEngineName("tts_binder"));
                LogUtil.info(TAG, "onServiceConnected:Get PluginService ISpeechSynthesizer: "
                    + iSpeechSynthesizer);
                if (iSpeechSynthesizer == null) {
                    onInitError(1003, GET_INTERFACE_FAILED);
                    return;
                }
                // The wrapper is stored before remote init runs, so speak and the other calls
                // start forwarding immediately, even before onInited arrives.
                speechSynthesizer = new SpeechSynthesizerWrapper(iSpeechSynthesizer);
                // Called on the raw interface rather than the wrapper, so a RemoteException here
                // reaches the catch below and becomes 1003.
                iSpeechSynthesizer.init(initParas,
                    new TtsListenerAdapter(ttsListener));
            } catch (RemoteException e) {
                onInitError(1003, GET_INTERFACE_FAILED);
                LogUtil.error(TAG, "onServiceConnected:Get IVoiceService Failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.error(TAG, "onServiceDisconnected...");
            // Only the wrapper is dropped. The app listener is not told, and the binding itself is
            // released only by destroy.
            speechSynthesizer = null;
        }
    };

    public SpeechSynthesizerImpl(Context context) {
        Objects.requireNonNull(context);
        this.context = context;

    }

    @Override
    public void init(Map<String, String> initialParams,
                     TtsListener ttsListener) {
        LogUtil.info(TAG, "impl init");
        // Checked here because the adapter built on connection also requires a listener, and init
        // errors are delivered to it.
        Objects.requireNonNull(ttsListener);
        this.ttsListener = ttsListener;
        initParas = initialParams;
        // The boolean result is ignored; bind failures reach the app only through onInitError.
        bindService();
    }

    @Override
    public void speak(Map<String, String> params) {
        LogUtil.info(TAG, "impl speak");
        if (speechSynthesizer != null) {
            speechSynthesizer.speak(params);
        } else {
            LogUtil.error(TAG, "speak error");
        }
    }

    @Override
    public boolean isSpeaking() {
        LogUtil.info(TAG, "impl isSpeaking");
        if (speechSynthesizer != null) {
            return speechSynthesizer.isSpeaking();
        }
        // Also false while not connected, so callers cannot tell idle from unavailable.
        return false;
    }

    @Override
    public void cancel() {
        LogUtil.info(TAG, "impl cancel");
        if (speechSynthesizer != null) {
            speechSynthesizer.cancel();
        } else {
            LogUtil.error(TAG, "cancel error");
        }
    }

    @Override
    public void delete(Map<String, String> params) {
        LogUtil.info(TAG, "impl delete");
        if (speechSynthesizer != null) {
            speechSynthesizer.delete(params);
        } else {
            LogUtil.error(TAG, "delete error");
        }
    }

    @Override
    public void destroy() {
        LogUtil.info(TAG, "impl destroy");
        unBindService();
    }

    private boolean startBindService() {
        Intent intent = new Intent();
        // Targets the plugin service by explicit package and class; BIND_AUTO_CREATE starts it if
        // it is not running.
        intent.setComponent(
            new ComponentName("com.hihonor.voiceengine", "com.hihonor.voiceengine.plugin.PluginService"));
        return context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean bindService() {
        // Returns early while a wrapper exists, so a repeated init while connected neither rebinds
        // nor sends the new parameters to the remote side.
        if (speechSynthesizer != null) {
            LogUtil.error(TAG, "service is already bound.");
            return true;
        }
        try {
            LogUtil.info(TAG, "start bind plugin service.");
            boolean ret = startBindService();
            LogUtil.info(TAG, "bind service ret : " + ret);
            if (!ret) {
                onInitError(1001, "bind service failed");
            }
        } catch (SecurityException e) {
            onInitError(1001, "bind service failed");
            LogUtil.error(TAG, "bindService err SecurityException", e);
        }
        // Binding completes asynchronously, so this is normally still false right after a new
        // bind; a false from bindService is reported to the listener as 1001.
        return !(speechSynthesizer == null);
    }

    private void unBindService() {
        LogUtil.error(TAG, "LocalService unBind");
        if (context != null) {
            // Runs even if no bind ever succeeded; an unregistered connection is only logged.
            try {
                context.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                LogUtil.error(TAG, "unbindService err IllegalArgumentException", e);
            }
        }
        // The remote synthesizer is destroyed after unbinding, and the wrapper swallows any
        // RemoteException from that call.
        if (speechSynthesizer != null) {
            speechSynthesizer.destroy();
        }
        speechSynthesizer = null;
    }

    private void onInitError(int code, String desc) {
        // onInitError can fire only after init has stored a listener, since binding starts only
        // from init.
        if (ttsListener == null) {
            return;
        }
        ttsListener.onInitError(code, desc);
    }

    /**
     * Shields callers from RemoteException: each call's failure is logged, and isSpeaking falls
     * back to false.
     */
    private static class SpeechSynthesizerWrapper implements ISpeechSynthesizer {

        private ISpeechSynthesizer speechSynthesizer;

        SpeechSynthesizerWrapper(ISpeechSynthesizer inst) {
            speechSynthesizer = inst;
        }

        @Override
        public void init(Map<String, String> initialParams,
                         ITtsListener ttsListener) {
            try {
                speechSynthesizer.init(initialParams, ttsListener);
            } catch (RemoteException e) {
                LogUtil.error(TAG, e);
            }
        }

        @Override
        public void speak(Map<String, String> params) {
            try {
                speechSynthesizer.speak(params);
            } catch (RemoteException e) {
                LogUtil.error(TAG, e);
            }
        }

        @Override
        public boolean isSpeaking() {
            boolean ret = false;
            try {
                ret = speechSynthesizer.isSpeaking();
            } catch (RemoteException e) {
                LogUtil.error(TAG, e);
            }
            return ret;
        }

        @Override
        public void cancel() {
            try {
                speechSynthesizer.cancel();
            } catch (RemoteException e) {
                LogUtil.error(TAG, e);
            }
        }

        @Override
        public void delete(Map<String, String> params) {
            try {
                speechSynthesizer.delete(params);
            } catch (RemoteException e) {
                LogUtil.error(TAG, e);
            }
        }

        @Override
        public void destroy() {
            try {
                speechSynthesizer.destroy();
            } catch (RemoteException e) {
                LogUtil.error(TAG, e);
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
