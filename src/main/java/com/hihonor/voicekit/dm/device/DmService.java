/*
 * Declares the dialog session operations: a blocking dialog turn, a streamed turn that reports to
 * a listener, and teardown.
 */
package com.hihonor.voicekit.dm.device;

import android.os.RemoteException;

import com.hihonor.voicekit.dm.service.IDialogStreamListener;

public interface DmService {
    void destroy();

    String doDialog(String inputSpeechIft) throws RemoteException;

    String doDialogStream(String inputSpeechIft, IDialogStreamListener dialogStreamListener) throws RemoteException;
}
