/*
 * Adapts a remote IDialogInterface so that its methods no longer throw RemoteException. Each call
 * is forwarded and any RemoteException is logged; doDialog and doDialogStream then return an empty
 * string, while init and destroy return normally. asBinder hands back the wrapped interface's
 * binder, so the wrapper is not a separate binder.
 */
package com.hihonor.voicekit.dm.device.impl;

import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.dm.device.utils.LogUtil;
import com.hihonor.voicekit.dm.service.IDialogInterface;
import com.hihonor.voicekit.dm.service.IDialogListener;
import com.hihonor.voicekit.dm.service.IDialogStreamListener;

public class DmServiceWrapper implements IDialogInterface {
    private static final String TAG = "DmServiceWrapper";
    private IDialogInterface dialogManager;

    /**
     * Stored without a check; a null value fails with NullPointerException on the first call,
     * which none of these methods catch.
     */
    public DmServiceWrapper(IDialogInterface iDialogInterface) {
        dialogManager = iDialogInterface;
    }

    @Override
    public void init(IDialogListener dialogListener) {
        LogUtil.info(TAG, "init");
        try {
            dialogManager.init(dialogListener);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public String doDialog(String inputSpeechIft) {
        try {
            return dialogManager.doDialog(inputSpeechIft);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
        return "";
    }

    @Override
    public String doDialogStream(String inputSpeechIft, IDialogStreamListener dialogStreamListener) {
        try {
            return dialogManager.doDialogStream(inputSpeechIft, dialogStreamListener);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
        return "";
    }

    @Override
    public void destroy() {
        LogUtil.info(TAG, "destroy ability engine");
        try {
            dialogManager.destroy();
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public IBinder asBinder() {
        return dialogManager.asBinder();
    }
}
