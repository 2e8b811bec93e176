// Stand-in for the device framework's plugin manager callback of the plugin detail query (an in-process binder).
package com.hihonor.android.app.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IPluginQueryDetailCallback extends IInterface {
    void onStatus(int taskId, int status, String msg) throws RemoteException;

    void onResult(int taskId, List<CloudPluginDetailInfo> result) throws RemoteException;

    abstract class Stub extends Binder implements IPluginQueryDetailCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
