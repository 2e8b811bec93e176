// Stand-in for the device framework's plugin manager install/uninstall state listener (an in-process binder).
package com.hihonor.android.app.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPluginUpdateStateListener extends IInterface {
    void onStatus(int taskId, int status, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IPluginUpdateStateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
