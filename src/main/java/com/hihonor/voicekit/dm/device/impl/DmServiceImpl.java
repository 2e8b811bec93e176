/*
 * Implements DmService on top of AiEngineProxy. init stores the caller's DialogListener and starts
 * a bind that requests the sub-binder named by BINDER_NAME. When that binder arrives, the callback
 * wraps it as IDialogInterface in a DmServiceWrapper and registers the listener with the remote
 * side. doDialog, doDialogStream and destroy use that wrapper; while it is absent they only log,
 * and the two dialog calls return null. Bind errors and disconnects reach the listener through
 * onError, and a disconnect also drops the wrapper. init must run first, because the error and
 * disconnect callbacks call dialogListener without a check.
 */
package com.hihonor.voicekit.dm.device.impl;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import com.hihonor.voicekit.dm.device.DmService;
import com.hihonor.voicekit.dm.device.constants.IntentionAgentServiceConstants;
import com.hihonor.voicekit.dm.device.utils.LogUtil;
import com.hihonor.voicekit.dm.service.IDialogInterface;
import com.hihonor.voicekit.dm.service.IDialogStreamListener;

import java.util.Objects;

public class DmServiceImpl implements DmService {
    private static final String TAG = "DmServiceImpl";
    private DmServiceWrapper dmServiceWrapper = null;

    private DialogListener dialogListener;
    private AiEngineProxy aiEngineProxy;
    private AiEngineProxy.ServiceCallback serviceCallback;
    private DialogStreamListenerAdapter dialogStreamListenerAdapter;


    public DmServiceImpl(Context context) {
        aiEngineProxy = new AiEngineProxy(context);
        serviceCallback = new AiEngineProxy.ServiceCallback() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtil.info(TAG, "aiengine service connected");
                if (isAiEngineDead()) {
                    LogUtil.error(TAG, "service connected, but aiengine dead");
                    if (dialogListener != null) {
                        dialogListener.onError(1001, "service connected, but aiengine dead");
                    }
                    return;
                }
                try {
                    IDialogInterface iDialogInterface = IDialogInterface.Stub.asInterface(iBinder);
                    dmServiceWrapper = new DmServiceWrapper(iDialogInterface);
                    dmServiceWrapper.init(new DialogListenerWrapper(dialogListener));
                } catch (IllegalStateException | NullPointerException e) {
                    LogUtil.error(TAG, "init dialog error:" + e.getMessage());
                }
            }

            @Override
            public void onServiceError(int errorCode, String errorMessage) {
                LogUtil.error(TAG, "aiengine service error, code:" + errorCode);
                dialogListener.onError(errorCode, errorMessage);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtil.info(TAG, "dialog service disconnected");
                dialogListener.onError(1006, "aiengine disconnected");
                // With the wrapper cleared, later dialog and destroy calls only log, and the
                // dialog calls return null, until init binds again and a connection arrives.
                dmServiceWrapper = null;
            }
        };
    }

    private boolean isAiEngineDead() {
        return aiEngineProxy == null;
    }

    public void init(DialogListener dialogListener) {
        LogUtil.info(TAG, "dialog init called");
        Objects.requireNonNull(dialogListener, "listener is null");
        this.dialogListener = dialogListener;
        if (isAiEngineDead()) {
            LogUtil.error(TAG, "init call dead aiengine");
            dialogListener.onError(1007, "init call dead aiengine");
            return;
        }
        aiEngineProxy.bindService(IntentionAgentServiceConstants.BINDER_NAME, serviceCallback);
    }

    @Override
    public String doDialog(String inputSpeechIft) {
        LogUtil.info(TAG, "doDialog called");
        // Copied to a local because the connection callbacks replace or clear the field from
        // another thread. The copy keeps the check and the call on the same object.
        DmServiceWrapper wrapper = dmServiceWrapper;
        if (wrapper != null) {
            // The wrapper returns an empty string when the remote call throws RemoteException,
            // unlike the null returned here when not connected.
            return wrapper.doDialog(inputSpeechIft);
        }
        LogUtil.error(TAG, "doDialog error");
        return null;
    }

    @Override
    public String doDialogStream(String inputSpeechIft, IDialogStreamListener streamListener) {
        LogUtil.info(TAG, "doDialog stream called");
        // throw null raises NullPointerException, so a null listener is rejected before the
        // connection state is checked.
        if (streamListener == null) {
            LogUtil.info(TAG, "listener is null");
            throw null;
        }

        DmServiceWrapper wrapper = dmServiceWrapper;
        if (wrapper != null) {
            dialogStreamListenerAdapter = new DialogStreamListenerAdapter(streamListener);
            return wrapper.doDialogStream(inputSpeechIft, dialogStreamListenerAdapter);
        }
        LogUtil.error(TAG, "doDialog stream error, dmServiceWrapper has not be init");
        return null;
    }

    @Override
    public void destroy() {
        LogUtil.info(TAG, "destroy called");
        DmServiceWrapper wrapper = dmServiceWrapper;
        if (wrapper != null) {
            wrapper.destroy();
        } else {
            LogUtil.error(TAG, "destroy error, dmServiceWrapper has not be init");
        }
    }
}
