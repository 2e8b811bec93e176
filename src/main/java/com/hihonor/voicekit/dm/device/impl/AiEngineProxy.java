/*
 * Binds to a fixed external service, asks it for a named sub-binder through IPluginService and
 * hands that binder to a caller-supplied ServiceCallback. bindService stores the callback and
 * name, then binds with BIND_AUTO_CREATE on a cached thread pool. Each connection callback starts
 * a new thread for its work. mBindState blocks repeat binds and makes unbindService act once.
 * unbindService also clears mCallback, so a connection arriving later finds no callback and
 * unbinds again. Failures reach the callback as onServiceError when a bind is refused or not
 * permitted, or as onServiceDisconnected when the lookup fails or the connection drops.
 */
package com.hihonor.voicekit.dm.device.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.dm.device.constants.IntentionAgentServiceConstants;
import com.hihonor.voicekit.dm.device.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AiEngineProxy {
    private static final String TAG = "DmEngineProxy";
    private static final int STATE_UNBIND = 0;
    private static final int STATE_BIND = 1;

    private ExecutorService executor;

    private Context mAppContext;

    private ServiceConnection mConn;

    private String mBinderName;

    /**
     * Volatile because the binding caller writes it and the connection threads read it. Readers
     * copy it into a local once before using it.
     */
    private volatile ServiceCallback mCallback;

    /**
     * Set to STATE_BIND only after bindService reports success. compareAndSet in unbindService
     * makes concurrent unbinds from the caller and the connection threads release the binding
     * once.
     */
    private AtomicInteger mBindState;

    public AiEngineProxy(Context context) {
        this.mAppContext = context;
        this.mBindState = new AtomicInteger(STATE_UNBIND);

        this.mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onServiceConnectedInThread(name, service);
                    }
                }).start();
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onServiceDisconnectedInThread(name);
                    }
                }).start();
            }
        };
    }

    public void bindService(String binderName, ServiceCallback callback) {
        if (callback == null) {
            LogUtil.warning(TAG, "bind callback is null");
            return;
        }
        // While a bind is in place, the new callback and binder name are ignored rather than
        // replacing the ones the live connection reports to.
        if (mBindState.get() == STATE_BIND) {
            LogUtil.warning(TAG, "bind service not repeat call");
            return;
        }
        mCallback = callback;
        mBinderName = binderName;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(IntentionAgentServiceConstants.BIND_DM_SERVICE_PACKAGE, IntentionAgentServiceConstants.BIND_DM_SERVICE_ACTION));

        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

        try {
            // On a false result the state stays STATE_UNBIND, so the caller may retry. Code 1001
            // is reported both here and for the permission failure below.
            boolean result = mAppContext.bindService(intent, Context.BIND_AUTO_CREATE, executor, mConn);
            if (!result) {
                LogUtil.warning(TAG, "bind service fail");
                callback.onServiceError(1001, "bind service fail");
            } else {
                LogUtil.info(TAG, "bind service succ");
                mBindState.set(STATE_BIND);
            }
        } catch (SecurityException e) {
            LogUtil.error(TAG, "no permission to bind service");
            callback.onServiceError(1001, "no permission");
        }
    }

    public void unbindService() {
        if (mBindState.compareAndSet(STATE_BIND, STATE_UNBIND)) {
            try {
                mAppContext.unbindService(mConn);
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                LogUtil.info(TAG, "unbind service succ");
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtil.warning(TAG, "unbind service error", e);
            }
        }
        // Cleared even when nothing was bound, so a connection that arrives later sees no callback
        // and releases itself.
        mCallback = null;
    }

    private void onServiceConnectedInThread(ComponentName name, IBinder service) {
        LogUtil.debug(TAG, "service connected ");
        // Read once into a local so that a concurrent unbindService clearing the field cannot null
        // it between the check and the calls below.
        ServiceCallback callback = mCallback;
        if (callback == null) {
            LogUtil.warning(TAG, "service connected, but callback has dead");
            unbindService();
            return;
        }

        try {
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService == null) {
                LogUtil.error(TAG, "plu service is null");
            } else {
                // A synchronous call to the remote service. A null result or a RemoteException
                // both fall through to the unbind and disconnect below.
                IBinder subService = pluginService.getSplitBinderByEngineName(mBinderName);
                if (subService != null) {
                    callback.onServiceConnected(name, subService);
                    return;
                }
                LogUtil.error(TAG, "sub service is null");
            }
        } catch (RemoteException e) {
            LogUtil.warning(TAG, "service connected error", e);
        }
        // No usable sub-binder: release the binding so a later bind is accepted, and tell the caller.
        unbindService();
        callback.onServiceDisconnected(name);
    }

    private void onServiceDisconnectedInThread(ComponentName name) {
        LogUtil.debug(TAG, "service disconnected");
        ServiceCallback callback = mCallback;
        // Unbinds before notifying, so the callback sees the proxy already in STATE_UNBIND and may
        // call bindService again.
        unbindService();
        if (callback == null) {
            LogUtil.warning(TAG, "service disconnected, but callback has dead");
            return;
        }
        callback.onServiceDisconnected(name);
    }

    public interface ServiceCallback extends ServiceConnection {
        void onServiceError(int code, String message);
    }
}
