/*
 * Wraps a caller's IDialogStreamListener in a new Stub, so the remote dialog service receives a
 * binder object created here. Each result, error and cancellation query is forwarded to the
 * wrapped listener. Results and errors are dropped with a log when that listener is null.
 */
package com.hihonor.voicekit.dm.device.impl;

import android.os.RemoteException;

import com.hihonor.voicekit.dm.device.utils.LogUtil;
import com.hihonor.voicekit.dm.service.IDialogStreamListener;
import com.hihonor.voicekit.dm.service.IDialogStreamResult;

import java.util.Objects;

public class DialogStreamListenerAdapter extends IDialogStreamListener.Stub {
    private static final String TAG = "DialogStreamListenerAdapter";
    private IDialogStreamListener localListener;

    /**
     * Stores the listener as given, null included; the checks in the result and error methods
     * cover the null case.
     */
    public DialogStreamListenerAdapter(IDialogStreamListener dialogListener) {
        localListener = dialogListener;
    }


    @Override
    public void onDmStreamResult(IDialogStreamResult dialogStreamResult) throws RemoteException {
        if (Objects.isNull(localListener)) {
            LogUtil.error(TAG, "localListener is null");
            return;
        }
        localListener.onDmStreamResult(dialogStreamResult);
    }

    @Override
    public void onError(int code, String errorMessage) throws RemoteException {
        if (Objects.isNull(localListener)) {
            LogUtil.error(TAG, "localListener is null");
            return;
        }
        localListener.onError(code, errorMessage);
    }

    @Override
    public boolean isCanceled() throws RemoteException {
        LogUtil.info(TAG, "is canceled");
        return localListener.isCanceled();
    }
}
