// Stand-in for the device framework's plugin manager callback of the basic plugin query (an in-process binder).
package com.hihonor.android.app.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IPluginQueryCallback extends IInterface {
    void onStatus(int taskId, int status, String msg) throws RemoteException;

    void onResult(int taskId, List<CloudPluginInfo> result) throws RemoteException;

    abstract class Stub extends Binder implements IPluginQueryCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
