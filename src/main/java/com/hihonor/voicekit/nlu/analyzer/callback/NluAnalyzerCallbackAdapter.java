package com.hihonor.voicekit.nlu.analyzer.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder handed to the engine with each request; the engine calls TRANSACTION_onResult on it with a
 * result string, which goes to the app callback when there is one.
 */
public class NluAnalyzerCallbackAdapter extends Binder {
    public static final String DESCRIPTOR = "com.hihonor.voicekit.nlu.analyzer.callback.NluAnalyzerCallback";

    public static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

    private final NluAnalyzerCallback callback;

    public NluAnalyzerCallbackAdapter(NluAnalyzerCallback callback) {
        // No local interface is attached, so even in-process calls arrive through onTransact.
        attachInterface(null, DESCRIPTOR);
        this.callback = callback;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_onResult) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller's interface token differs from DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        String result = data.readString();
        if (callback != null) {
            callback.onResult(result);
        }
        // Written even without a callback, so the caller's readException sees success.
        reply.writeNoException();
        return true;
    }
}
