/*
 * Binds to the plugin service as soon as it is constructed, fetches the sub binder named
 * asr_binder, and keeps it as an ISpeechRecognizer. writeAudioOnFailed forwards audio chunks to
 * that recognizer. The connection callback is reposted through a queue handler, and the recognizer
 * is only stored once that task runs; until then writeAudioOnFailed does nothing. Of the
 * recognizer methods, only writeAudioOnFailed and destroy do any work. destroy unbinds through an
 * atomic bind-state guard like the one in AiEngineService.
 */
package com.hihonor.voicekit.voice.service.asr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizer;
import com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizerListener;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer;
import com.hihonor.voicekit.voice.utils.LogUtil;
import com.hihonor.voicekit.voice.utils.QueueWorker;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Passes audio of failed recognitions back to the engine's asr service.
 */
public class DataBackFlow implements SpeechRecognizer {
    private static final String TAG = "DataBackFlow_AsrEngineService";

    private static final int STATE_UNBIND = 0;

    private static final int STATE_BIND = 1;

    private ExecutorService executor;

    private QueueWorker.QueueHandler mQueueHandler;

    private AtomicInteger mBindState;

    private Context mContext;

    private ISpeechRecognizer speechRecognizer;

    private ServiceConnection serviceConnection;

    /**
     * Binding starts in the constructor, so each instance connects immediately and destroy must be
     * called to release it.
     */
    public DataBackFlow(Context context){
        mContext = context.getApplicationContext();
        preInit();
    }
    /**
     * preInit: binds the plugin service and fetches the asr binder.
     */
    private void preInit() {
        LogUtil.info(TAG, "DataBackFlow preInit");
        mBindState = new AtomicInteger(STATE_UNBIND);
        mQueueHandler = QueueWorker.newHandler(TAG);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.hihonor.voiceengine",
                "com.hihonor.voiceengine.plugin.PluginService"));
        // Created before binding because the executor-taking bindService overload delivers the
        // connection callbacks on it.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        serviceConnection = new ServiceConnection(){
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder binder) {
                // The callback runs on the executor and reposts its work to the queue handler, so
                // unbindService's removeCallbacksAndMessages can drop it while it is still
                // pending.
                mQueueHandler.post(new QueueWorker.QueueRunnable("onServiceConnected") {
                    @Override
                    public void run() {
                        LogUtil.info(TAG, "DataBackFlow onServiceConnected");
                        try {
                            IPluginService pluginService = IPluginService.Stub.asInterface(binder);
                            if (pluginService != null) {
                                IBinder subBinder = pluginService.getSplitBinderByEngineName("asr_binder");
                                if (subBinder != null){
                                    // Stored for writeAudioOnFailed. When the sub binder or plugin
                                    // interface is missing, speechRecognizer stays null and the
                                    // binding is released instead.
                                    speechRecognizer = ISpeechRecognizer.Stub.asInterface(subBinder);
                                }else {
                                    unbindService();
                                }
                            } else {
                                unbindService();
                            }
                        } catch (RemoteException e) {
                            // After a RemoteException the binding is kept and speechRecognizer is
                            // left as it was.
                            LogUtil.error(TAG, "service connected error", e);
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                // Only logged; no state is changed on disconnect.
                LogUtil.info(TAG, "DataBackFlow onServiceDisconnected");
            }
        };
        // Only a true return marks the instance bound, and unbindService requires that mark before
        // it calls Context.unbindService.
        if (mContext.bindService(intent,
                Context.BIND_AUTO_CREATE, executor, serviceConnection)) {
            mBindState.set(STATE_BIND);
        }
    }

    private void unbindService() {
        // compareAndSet lets only one of destroy or a failed connection unbind; the same step
        // shuts down the executor that delivers callbacks.
        if (mBindState.compareAndSet(STATE_BIND, STATE_UNBIND)) {
            try {
                mContext.unbindService(serviceConnection);
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                LogUtil.info(TAG, "unbind service succ");
            } catch (SecurityException | IllegalArgumentException | NoSuchElementException e) {
                LogUtil.warning(TAG, "unbind service error", e);
            }
        }
        // Pending queued connection work is removed even when nothing was bound.
        mQueueHandler.removeCallbacksAndMessages();
    }


    @Override
    public void init(Map<String, String> initParas, SpeechRecognizerListener appListener) {

    }

    @Override
    public void startRecognize(Map<String, String> startParas) {

    }

    @Override
    public void stopRecognize() {

    }

    @Override
    public void writeAudio(byte[] audioData, int offset, int length) {

    }

    @Override
    public void writeAudioOnFailed(byte[] audioData, boolean isEnd){
        // Skips silently until the connection task has stored a recognizer; a RemoteException is
        // logged and that chunk is dropped.
        if (speechRecognizer != null){
            try {
                speechRecognizer.writeAudioOnFailed(audioData, isEnd);
            } catch (RemoteException remoteException){
                LogUtil.error(TAG, "write failed audio RemoteException:" + remoteException.getMessage());
            }
        }
    }

    @Override
    public void cancelRecognize() {

    }

    @Override
    public void destroy() {
        unbindService();
    }

    @Override
    public void updateLexicon(Map<String, String> params) {

    }
}
