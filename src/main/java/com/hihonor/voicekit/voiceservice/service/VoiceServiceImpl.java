/*
 * Implements VoiceService on top of AiEngineService. init stores the parameters and the app
 * listener and binds under the engine name "voiceservice_binder". When the sub-binder arrives, it
 * becomes the IVoiceService, which is initialized with those parameters and a
 * VoiceServiceListenerAdapter wrapping the app listener. createVoiceControlImpl returns null until
 * that connection exists. Errors from binding, disconnection and remote calls reach the app
 * listener through onErrorSafely. After destroy the instance counts as dead, and init only reports
 * 1007.
 */
package com.hihonor.voicekit.voiceservice.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.voiceservice.interfaces.VoiceService;
import com.hihonor.voicekit.voiceservice.interfaces.VoiceServiceListener;
import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoiceControlInterface;
import com.hihonor.voicekit.voiceservice.interfaces.voicetrans.VoicetransInterface;
import com.hihonor.voicekit.voiceservice.remote.IVoiceService;
import com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface;
import com.hihonor.voicekit.voiceservice.service.voicecontrol.VoiceControlImpl;
import com.hihonor.voicekit.voiceservice.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

/**
 * Voice service implemented class
 **/
public class VoiceServiceImpl implements VoiceService {

    private static final String TAG = "VoiceServiceImpl";

    /**
     * Volatile because the connection callback assigns it on the queue worker thread while app
     * calls read it.
     */
    private volatile IVoiceService voiceService;

    private AiEngineService aiEngineService;

    private AiEngineService.ServiceCallback serviceCallback;

    private Map<String, String> initParams;

    private VoiceServiceListener appListener;

    private VoiceServiceListenerAdapter aidlVoiceServiceListenerAdapter;

    /**
     * Constructor
     *
     * @param context android context
     **/
    public VoiceServiceImpl(Context context) {
        aiEngineService = new AiEngineService(context);
        serviceCallback = new AiEngineService.ServiceCallback() {
            @Override
            public void onServiceError(int errCode, String errMsg) {
                onErrorSafely(errCode, errMsg);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                LogUtil.info(TAG, "aiengine service connected");
                // destroy nulls aiEngineService, so a connection that arrives afterward is
                // ignored.
                if (isAiEngineDead()) {
                    return;
                }

                try {
                    // replace listener
                    voiceService = IVoiceService.Stub.asInterface(iBinder);
                    // A new adapter is built on each connection. If destroy has already cleared
                    // appListener, the adapter's null check throws NullPointerException, which the
                    // catch below absorbs, so init is never sent.
                    aidlVoiceServiceListenerAdapter = new VoiceServiceListenerAdapter(appListener);
                    voiceService.init(initParams, aidlVoiceServiceListenerAdapter);
                } catch (IllegalStateException | NullPointerException e) {
                    LogUtil.error(TAG, "voice service init error");
                } catch (RemoteException e) {
                    LogUtil.error(TAG, "voice service init RemoteException: " + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.info(TAG, "voice service disconnected");
                // Drops the binder and the adapter. AiEngineService has already reset itself to
                // unbound, so a later init binds anew. The app is told with code 1006.
                aidlVoiceServiceListenerAdapter = null;
                voiceService = null;
                onErrorSafely(1006, "service disconnected");
            }
        };
    }

    /**
     * 接口实现
     **/
    @Override
    public void init(Map<String, String> initParams, final VoiceServiceListener listener) {
        LogUtil.info(TAG, "init called");
        // A null listener throws NullPointerException here instead of being reported, since there
        // is nothing to report to.
        Objects.requireNonNull(listener, "VoiceServiceListener shall not be null");

        // After destroy the instance cannot be reused; the error goes straight to the passed
        // listener because appListener has already been cleared.
        if (isAiEngineDead()) {
            listener.onError(1007, "init call dead aiengine");
            return;
        }

        // Stored before binding because the connection callback reads both. A repeated init while
        // bound replaces them, but the bind itself is ignored, so the new values take effect only
        // on the next connection.
        this.initParams = initParams;

        this.appListener = listener;

        aiEngineService.bindService("voiceservice_binder", serviceCallback);
    }

    @Override
    public void destroy() {
        try {
            // The remote destroy goes first, while the binder is still bound.
            if (voiceService != null) {
                voiceService.destroy();
            }
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }

        if (aiEngineService != null) {
            aiEngineService.unbindService();
            aiEngineService = null;
        }

        serviceCallback = null;

        // Releasing the adapter detaches appListener from it, so late remote callbacks are dropped
        // instead of reaching the app.
        if (aidlVoiceServiceListenerAdapter != null) {
            aidlVoiceServiceListenerAdapter.release();
            aidlVoiceServiceListenerAdapter = null;
        }

        appListener = null;
    }

    @Override
    public VoiceControlInterface createVoiceControlImpl() {
        // Null until the connection callback has set voiceService. Each successful call asks the
        // remote side for a new control interface and wraps it in a new VoiceControlImpl.
        if (voiceService == null) {
            return null;
        }

        LogUtil.error(TAG, "createVoiceControlImpl");
        IVoiceControlInterface iVoiceControlInterface = null;
        try {
            iVoiceControlInterface = voiceService.createVoiceControlImpl();
            return new VoiceControlImpl(iVoiceControlInterface);
        } catch (RemoteException e) {
            // A failed remote call is reported to the app listener with code 1007 and yields null.
            onErrorSafely(1007, "init call dead aiengine");
            return null;
        }
    }

    @Override
    public VoicetransInterface createVoiceTransImpl() {
        // Always returns null in this class.
        return null;
    }

    private boolean isAiEngineDead() {
        if (aiEngineService == null) {
            return true;
        }

        return false;
    }

    private void onErrorSafely(int errorCode, String errorMsg) {
        // Read once into a local so that destroy clearing appListener between the null check and
        // the call cannot cause a NullPointerException.
        VoiceServiceListener listener = appListener;
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }
}
