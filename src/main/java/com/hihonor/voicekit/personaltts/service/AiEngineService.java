/*
 * Connects to a plugin service in a separate voice engine package and hands the caller an
 * engine-specific binder fetched from it. bindService stores the caller's callback and binder
 * name, then binds with an executor. The resulting connection events are re-posted to a queue
 * handler and processed by onServiceConnectedInThread and onServiceDisconnectedInThread, which
 * read the shared mCallback and mBinderName. mBindState blocks double binding and lets only one
 * caller actually unbind. unbindService also clears the callback and drops queued events, so a
 * connection arriving afterwards is undone rather than delivered.
 */
package com.hihonor.voicekit.personaltts.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.personaltts.utils.LogUtil;
import com.hihonor.voicekit.personaltts.utils.QueueWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AI engine service class
 *
 *
 */
public class AiEngineService {
    private static final String TAG = "AiEngineService";

    /**
     * Bind state
     */
    private static final int STATE_BIND = 1;

    /**
     * Unbind state
     */
    private static final int STATE_UNBIND = 0;

    /**
     * Bind state
     */
    private AtomicInteger mBindState;

    /**
     * Callback object
     */
    private volatile ServiceCallback mCallback;

    /**
     * Queue handler
     */
    private QueueWorker.QueueHandler mQueueHandler;

    /**
     * Application context
     */
    private Context mAppContext;

    /**
     * Binder name
     */
    private String mBinderName;

    /**
     * Service connection
     */
    private ServiceConnection mConn;

    /**
     * Thread pool
     */
    private ExecutorService executor;

    /**
     * Constructor
     *
     * @param appContext application context
     */
    public AiEngineService(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        // Starts unbound. bindService sets STATE_BIND only after the platform accepts the bind,
        // and unbindService flips it back with compareAndSet.
        mBindState = new AtomicInteger(STATE_UNBIND);
        mQueueHandler = QueueWorker.newHandler(TAG);
        // The connection object is created once and reused, because unbindService must pass the
        // same instance that was bound.
        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Events are posted to mQueueHandler rather than handled inline, so unbindService
                // can discard any that are still pending.
                mQueueHandler.post(new QueueWorker.QueueRunnable("onServiceConnected") {
                    @Override
                    public void run() {
                        onServiceConnectedInThread(name, service);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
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
     * Bind service
     *
     * @param binderName binding name
     * @param callback   callback object
     */
    public void bindService(String binderName, ServiceCallback callback) {
        if (callback == null) {
            LogUtil.warning(TAG, "PERSONAL_TTS_SDK bind callback is null");
            return;
        }
        // A second call while bound is ignored and keeps the earlier callback and binder name.
        if (mBindState.get() == STATE_BIND) {
            LogUtil.warning(TAG, "PERSONAL_TTS_SDK bind service not repeat call");
            return;
        }
        // Both fields are set before binding because the connection handler reads them once the
        // service connects.
        mCallback = callback;
        mBinderName = binderName;
        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.hihonor.voiceengine",
                "com.hihonor.voiceengine.plugin.PluginService");
        intent.setComponent(component);
        // The pool is created lazily, and a successful unbind shuts it down and clears it, so a
        // later bind gets a fresh pool.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            // This overload delivers the connection callbacks on the given executor. A false
            // result is reported with code 1001 and leaves the state unbound.
            if (!mAppContext.bindService(intent, Context.BIND_AUTO_CREATE,
                    executor, mConn)) {
                LogUtil.warning(TAG, "PERSONAL_TTS_SDK bind service fail");
                callback.onServiceError(1001, "bind service fail");
            } else {
                LogUtil.info(TAG, "PERSONAL_TTS_SDK bind service succ");
                mBindState.set(STATE_BIND);
            }
        } catch (SecurityException e) {
            LogUtil.error(TAG, "PERSONAL_TTS_SDK no permission to bind service");
            callback.onServiceError(1001, "no permission");
        }
    }

    /**
     * Unbind service
     */
    public void unbindService() {
        // compareAndSet lets only one caller unbind when the user and the disconnect handler both
        // reach this point. Any other call skips straight to the clearing steps below.
        if (mBindState.compareAndSet(STATE_BIND, STATE_UNBIND)) {
            try {
                mAppContext.unbindService(mConn);
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                LogUtil.info(TAG, "PERSONAL_TTS_SDK unbind service successfully");
            } catch (SecurityException | IllegalArgumentException error) {
                LogUtil.warning(TAG, "PERSONAL_TTS_SDK unbind service error", error);
            }
        }
        // Cleared even when nothing was bound, so queued connection work that runs later finds no
        // callback.
        mCallback = null;
        // Discards pending connect and disconnect tasks so they cannot reach a callback after
        // unbinding.
        mQueueHandler.removeCallbacksAndMessages();
    }

    private void onServiceConnectedInThread(ComponentName name, IBinder service) {
        LogUtil.debug(TAG, "PERSONAL_TTS_SDK service connected ");
        // The volatile field is read once into a local, so a concurrent unbindService cannot null
        // it between the check and the calls below.
        ServiceCallback callback = mCallback;
        if (callback == null) {
            LogUtil.warning(TAG, "PERSONAL_TTS_SDK service connected, but callback has dead");
            // A null callback means the caller has already unbound; undoing the binding here stops
            // the connection from staying open unused.
            unbindService();
            return;
        }
        try {
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService != null) {
                // mBinderName selects which engine's binder the plugin service returns. A null
                // result is reported as an error rather than as a connection.
                IBinder binder = pluginService.getSplitBinderByEngineName(mBinderName);
                if (binder != null) {
                    callback.onServiceConnected(name, binder);
                } else {
                    callback.onServiceError(1001, "bind service is null");
                }
            } else {
                callback.onServiceError(1001, "plugin service is null");
            }
        } catch (RemoteException error) {
            LogUtil.warning(TAG, "PERSONAL_TTS_SDK service connected error", error);
            callback.onServiceError(1001, "connected error");
        }
    }

    private void onServiceDisconnectedInThread(ComponentName name) {
        LogUtil.debug(TAG, "PERSONAL_TTS_SDK service disconnected");
        // Captured before unbindService, which nulls mCallback; without the capture the caller
        // would never hear about the disconnect.
        ServiceCallback callback = mCallback;
        // A disconnect also unbinds, so the caller must call bindService again to reconnect.
        unbindService();
        if (callback == null) {
            LogUtil.warning(TAG, "PERSONAL_TTS_SDK service disconnected, but callback has dead");
            return;
        }
        callback.onServiceDisconnected(name);
    }

    /**
     * Callback interface for binding services
     */
    public interface ServiceCallback extends ServiceConnection {
        /**
         * on Service Error
         *
         * @param errorCode    error code
         * @param errorMessage error message
         */
        void onServiceError(int errorCode, String errorMessage);
    }
}
