/*
 * Binds to one fixed plugin service component and gives the caller a sub-binder that the plugin
 * looks up by name, rather than the plugin's own binder. bindService stores the callback and the
 * name, then binds with an executor. The shared connection moves each connect or disconnect event
 * onto a new thread, where the named sub-binder is fetched and passed to the stored callback, or a
 * disconnect is reported. mBindState and the volatile mCallback are shared between the caller and
 * those threads, and each failure path runs unbindService so that a later bindService is accepted.
 */
package com.hihonor.voicekit.ids.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.ids.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AiEngineService {
    public interface ServiceCallback extends ServiceConnection {
    }

    private static final String TAG = "IdsEngineService";

    private static final int STATE_UNBIND = 0;

    private static final int STATE_BIND = 1;

    private Context mAppContext;

    private volatile ServiceCallback mCallback;

    private ServiceConnection mConn;

    private ExecutorService executor;

    private String mBinderName;

    /**
     * Holds STATE_UNBIND or STATE_BIND; compareAndSet in unbindService lets only one of several
     * concurrent callers really unbind.
     */
    private AtomicInteger mBindState;

    public AiEngineService(Context context) {
        mAppContext = context.getApplicationContext();
        mBindState = new AtomicInteger(STATE_UNBIND);
        // One connection instance serves every bind, since unbindService must pass the same
        // instance that was bound.
        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name,
                    final IBinder service) {
                // Handling moves to its own thread so the sub-binder lookup and the caller's
                // callback don't hold the executor thread that delivered the event.
                Thread thread = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                onServiceConnectedInThread(name, service);
                            }
                        });
                thread.start();
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                Thread thread = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                onServiceDisconnectedInThread(name);
                            }
                        });
                thread.start();
            }
        };
    }

    public void bindService(String binderName, ServiceCallback callback) {
        if (callback == null) {
            LogUtils.warning(TAG, "bind callback is null");
            return;
        }
        // A second bind while bound only logs and keeps the earlier callback and name; for example
        // bindService with callback a sets state 1, and a following call with callback b changes
        // nothing.
        if (mBindState.get() == STATE_BIND) {
            LogUtils.warning(TAG, "bind service not repeat call");
            return;
        }
        mCallback = callback;
        mBinderName = binderName;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.hihonor.voiceengine",
                "com.hihonor.voiceengine.plugin.PluginService"));
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            boolean isBindResult = mAppContext.bindService(intent, Context.BIND_AUTO_CREATE,
                    executor, mConn);
            if (!isBindResult) {
                LogUtils.warning(TAG, "bind service fail");
            } else {
                LogUtils.info(TAG, "bind service succ");
                // State changes only on a true result; a false result or a SecurityException
                // leaves STATE_UNBIND, so a retry is allowed.
                mBindState.set(STATE_BIND);
            }
        } catch (SecurityException e) {
            LogUtils.error(TAG, "no permission to bind service");
        }
    }

    public void unbindService() {
        // Only the caller that changes 1 to 0 unbinds and stops the executor; a repeated call just
        // clears the callback.
        if (mBindState.compareAndSet(STATE_BIND, STATE_UNBIND)) {
            try {
                mAppContext.unbindService(mConn);
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                LogUtils.info(TAG, "unbind service succ");
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtils.warning(TAG, "unbind service error", e);
            }
        }
        // Cleared even when nothing was bound, so a late connect event finds no callback and
        // unbinds itself.
        mCallback = null;
    }

    private void onServiceConnectedInThread(ComponentName name, IBinder service) {
        LogUtils.debug(TAG, "service connected ");
        ServiceCallback callback = mCallback;
        if (callback == null) {
            LogUtils.warning(TAG, "service connected, but callback has dead");
            unbindService();
            return;
        }
        try {
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService != null) {
                // The system's binder is swapped for the sub-binder the plugin returns for the
                // name saved in bindService; only that sub-binder reaches the caller.
                service = pluginService.getSplitBinderByEngineName(mBinderName);
                if (service != null) {
                    callback.onServiceConnected(name, service);
                    return;
                } else {
                    LogUtils.error(TAG, "sub service is null");
                }
            } else {
                LogUtils.error(TAG, "plu service is null");
            }
        } catch (RemoteException e) {
            LogUtils.warning(TAG, "service connected error", e);
        }
        // No usable sub-binder: release the binding so a later bind is accepted, and tell the caller.
        unbindService();
        callback.onServiceDisconnected(name);
    }

    private void onServiceDisconnectedInThread(ComponentName name) {
        LogUtils.debug(TAG, "service disconnected");
        // Taken before unbindService, which sets mCallback to null, so the caller can still be
        // told of the disconnect.
        ServiceCallback callback = mCallback;
        unbindService();
        if (callback == null) {
            LogUtils.warning(TAG, "service disconnected, but callback has dead");
            return;
        }
        callback.onServiceDisconnected(name);
    }
}
