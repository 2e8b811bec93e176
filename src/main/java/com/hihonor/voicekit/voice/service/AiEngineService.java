/*
 * Binds to an external plugin service, asks it for a sub binder chosen by engine name, and hands
 * that sub binder to a caller-supplied callback. bindService stores the callback and name and then
 * starts the bind. The platform's connect and disconnect callbacks are reposted through a named
 * queue handler rather than handled inline. An atomic bind state guards unbindService, so a
 * repeated unbind, or one racing a disconnect, releases the binding only once. unbindService also
 * clears the stored callback and drops any queued connection work.
 */
package com.hihonor.voicekit.voice.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.voice.utils.LogUtil;
import com.hihonor.voicekit.voice.utils.QueueWorker;

import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * the AiEngine Service.
 */
public class AiEngineService {
    private static final String TAG = "VoiceEnginePluginService";

    /**
     * Values held in mBindState; only a true return from Context.bindService moves it to
     * STATE_BIND.
     */
    private static final int STATE_UNBIND = 0;

    private static final int STATE_BIND = 1;

    /**
     * the listener.
     */
    public interface ServiceCallback extends ServiceConnection {
        /**
         * Every failure on the bind path arrives here with code 1001: the bind call returning
         * false, a SecurityException, a missing plugin or sub binder, or a RemoteException while
         * fetching it.
         */
        void onServiceError(int code, String message);
    }

    private ExecutorService executor;

    /**
     * Engine name passed to getSplitBinderByEngineName when the connection arrives; it is replaced
     * on each accepted bindService call.
     */
    private String mServiceBinderName;

    private Context mAppContext;

    private ServiceConnection mConn;

    private QueueWorker.QueueHandler mQueueHandler;

    /**
     * Volatile because bindService and unbindService write it while the queued connection tasks
     * read it; null after unbindService, which those tasks treat as a caller that has gone away.
     */
    private volatile ServiceCallback mCallback;

    private AtomicInteger mBindState;

    /**
     * constructor.
     *
     * @param appContext the app's context
     */
    public AiEngineService(Context appContext) {
        // Keeps only the application context, whose lifetime matches the process, for both binding
        // and unbinding.
        mAppContext = appContext.getApplicationContext();
        mBindState = new AtomicInteger(STATE_UNBIND);
        mQueueHandler = QueueWorker.newHandler(TAG);
        // One connection object for the instance's whole life, so unbindService passes the same
        // object that bindService registered.
        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                mQueueHandler.post(new QueueWorker.QueueRunnable("onServiceConnected") {
                    @Override
                    public void run() {
                        onServiceConnectedInThread(name, service);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                mQueueHandler.post(new QueueWorker.QueueRunnable("onServiceDisconnected") {
                    @Override
                    public void run() {
                        onServiceDisconnectedInThread(name);
                    }
                });
            }
        };
    }

    /**
     * Bind service.
     *
     * @param binderName    bindername
     * @param serviceCallback callback
     */
    public void bindService(String binderName, ServiceCallback serviceCallback) {
        // Without a callback no result could be reported, so the call is dropped before any state
        // changes.
        if (serviceCallback == null) {
            LogUtil.warning(TAG, "bind callback is null");
            return;
        }
        // A second bind while STATE_BIND is ignored, leaving the first callback and binder name in
        // place.
        if (mBindState.get() == STATE_BIND) {
            LogUtil.warning(TAG, "bind service not repeat call");
            return;
        }
        // Callback and name are stored before binding because the connection can arrive right
        // after bindService returns, and the queued task reads both.
        mCallback = serviceCallback;
        mServiceBinderName = binderName;
        String className = "com.hihonor.voiceengine.plugin.PluginService";
        String pkgName = "com.hihonor.voiceengine";
        Intent it = new Intent();
        it.setComponent(new ComponentName(pkgName, className));
        it.setPackage(mAppContext.getPackageName());
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            // On false the state stays STATE_UNBIND, so a later bindService may retry; on true the
            // state flips and repeat calls are refused.
            if (!mAppContext.bindService(it, mConn, Context.BIND_AUTO_CREATE)) {
                LogUtil.warning(TAG, "bind service fail");
                serviceCallback.onServiceError(1001, "bind service fail");
            } else {
                LogUtil.info(TAG, "bind service succ");
                mBindState.set(STATE_BIND);
            }
        } catch (SecurityException e) {
            // A SecurityException is reported like a failed bind and also leaves the state
            // unbound.
            LogUtil.error(TAG, "no permission to bind service");
            serviceCallback.onServiceError(1001, "no permission");
        }
    }

    /**
     * Unbind service.
     */
    public void unbindService() {
        // compareAndSet lets only the first caller of a bound instance unbind; later calls, or
        // calls on a never-bound instance, go straight to clearing the callback and queue.
        if (mBindState.compareAndSet(STATE_BIND, STATE_UNBIND)) {
            try {
                mAppContext.unbindService(mConn);
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                LogUtil.info(TAG, "unbind service succ");
            } catch (SecurityException | IllegalArgumentException | NoSuchElementException e) {
                LogUtil.warning(TAG, "unbind service error", e);
            }
        }
        // With the callback null and pending queue work removed, events posted before this call
        // are dropped and any that arrive later find no callback.
        mCallback = null;
        mQueueHandler.removeCallbacksAndMessages();
    }

    private void onServiceConnectedInThread(ComponentName name, IBinder service) {
        LogUtil.debug(TAG, "service connected ");
        // Reads the volatile field once, so a concurrent unbind cannot null it between the check
        // and the calls below.
        ServiceCallback callback = mCallback;
        if (callback == null) {
            LogUtil.warning(TAG, "service connected, but callback has dead");
            // The caller has already unbound, so the new connection is released if it is still
            // marked bound.
            unbindService();
            return;
        }
        try {
            // The caller receives the sub binder for the stored engine name in onServiceConnected,
            // not the plugin binder itself.
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService != null) {
                IBinder subBinder = pluginService
                    .getSplitBinderByEngineName(mServiceBinderName);
                if (subBinder != null) {
                    callback.onServiceConnected(name, subBinder);
                } else {
                    callback.onServiceError(1001, "sub service is null");
                }
            } else {
                callback.onServiceError(1001, "plu service is null");
            }
        } catch (RemoteException e) {
            LogUtil.warning(TAG, "service connected error", e);
            callback.onServiceError(1001, "connected error");
        }
    }

    private void onServiceDisconnectedInThread(ComponentName name) {
        LogUtil.debug(TAG, "service disconnected");
        ServiceCallback callback = mCallback;
        // Unbinds before notifying, which resets the state to unbound and clears the callback; the
        // caller must call bindService again to reconnect.
        unbindService();
        if (callback == null) {
            LogUtil.warning(TAG, "service disconnected, but callback has dead");
            return;
        }
        callback.onServiceDisconnected(name);
    }
}
