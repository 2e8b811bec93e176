// Stand-in for the device framework's PluginUpdateManager: there is no plugin cloud here, so every query, install and
// uninstall answers at once with status -1, "not supported".
package com.hihonor.android.app.pluginmanager;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginUpdateManager {
    private static final String TAG = "PluginUpdateManager";

    private static final int STATUS_NOT_SUPPORTED = -1;

    private static final String NOT_SUPPORTED = "not supported";

    private static final PluginUpdateManager INSTANCE = new PluginUpdateManager();

    private final AtomicInteger taskIds = new AtomicInteger();

    public static PluginUpdateManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The flag is ignored, so nothing changes, whereas the framework's manager acts on it.
     */
    public void registerAutoUpdate(boolean enable) {
    }

    public void queryPluginBasicInfoByName(List<String> pluginNames, IPluginQueryCallback callback) {
        try {
            callback.onStatus(taskIds.incrementAndGet(), STATUS_NOT_SUPPORTED, NOT_SUPPORTED);
        } catch (RemoteException e) {
            Log.e(TAG, "query callback failed", e);
        }
    }

    public void queryPluginDetailInfo(List<String> pluginNames, IPluginQueryDetailCallback callback) {
        try {
            callback.onStatus(taskIds.incrementAndGet(), STATUS_NOT_SUPPORTED, NOT_SUPPORTED);
        } catch (RemoteException e) {
            Log.e(TAG, "query detail callback failed", e);
        }
    }

    public void startInstall(List<String> pluginNames, int flag, IPluginUpdateStateListener listener) {
        notSupported(listener);
    }

    public void uninstall(List<String> pluginNames, int flag, IPluginUpdateStateListener listener) {
        notSupported(listener);
    }

    private void notSupported(IPluginUpdateStateListener listener) {
        if (listener == null) {
            return;
        }
        try {
            listener.onStatus(taskIds.incrementAndGet(), STATUS_NOT_SUPPORTED, NOT_SUPPORTED);
        } catch (RemoteException e) {
            Log.e(TAG, "state listener failed", e);
        }
    }
}
