/*
 * Exposes a local DialogListener as a binder-side IDialogListener and forwards the remote
 * service's init and error callbacks to it. The constructor rejects a null listener with
 * NullPointerException.
 */
package com.hihonor.voicekit.dm.device.impl;

import android.os.RemoteException;

import com.hihonor.voicekit.dm.service.IDialogListener;

import java.util.Objects;

public class DialogListenerWrapper extends IDialogListener.Stub {
    private DialogListener dialogListener;

    public DialogListenerWrapper(DialogListener dialogListener) {
        Objects.requireNonNull(dialogListener, "DialogListener is null");
        this.dialogListener = dialogListener;
    }

    @Override
    public void onInited() throws RemoteException {
        if (dialogListener != null) {
            dialogListener.onInited();
        }
    }

    @Override
    public void onError(int code, String errorMessage) throws RemoteException {
        if (dialogListener != null) {
            dialogListener.onError(code, errorMessage);
        }
    }
}
