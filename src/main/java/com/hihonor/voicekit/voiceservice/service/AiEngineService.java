/*
 * Binds to a plugin service in another package, asks it for the binder registered under a given
 * engine name, and hands that sub-binder to a caller-supplied ServiceCallback. bindService stores
 * the callback and name, then binds with a lazily created executor. Connection and disconnection
 * events arrive on that executor and are reposted to a QueueWorker handler, whose runnables do the
 * lookup or the teardown. The bind state, the volatile callback and the queue are shared between
 * the caller's thread and those runnables. unbindService resets all three, and a disconnect
 * triggers it automatically, so reconnecting needs a new bindService call.
 */
package com.hihonor.voicekit.voiceservice.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.voiceservice.utils.LogUtil;
import com.hihonor.voicekit.voiceservice.utils.QueueWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * class of remote service
 **/
public class AiEngineService {
    private static final String TAG = "VoiceServiceEngineService";

    // bind status: unbind
    private static final int STATE_UNBIND = 0;

    // bind status: bind
    private static final int STATE_BIND = 1;

    private Context mAppContext;

    /**
     * Holds STATE_UNBIND or STATE_BIND. unbindService uses compareAndSet on it, so only one caller
     * performs the real unbind even when a disconnect and an explicit unbind race.
     */
    private AtomicInteger mBindState;

    /**
     * Volatile because bindService and unbindService write it on the caller's thread while the
     * queued connection runnables read it; null means nobody is waiting for events.
     */
    private volatile ServiceCallback mCallback;

    /**
     * Engine name passed to getSplitBinderByEngineName when the plugin service connects.
     */
    private String mServiceName;

    private QueueWorker.QueueHandler mQueueHandler;

    private ServiceConnection mConn;

    /**
     * Created on the first bind, and shut down and cleared on a successful unbind, so a later bind
     * creates a fresh pool; a failed bind keeps it for reuse.
     */
    private ExecutorService executor;

    /**
     * constructor
     *
     * @param context android context object
     **/
    public AiEngineService(Context context) {
        mAppContext = context.getApplicationContext();
        mBindState = new AtomicInteger(STATE_UNBIND);
        mQueueHandler = QueueWorker.newHandler(TAG);
        // Both callbacks only repost to mQueueHandler, so the binder lookup and the unbind logic
        // run as queued work rather than on the executor thread that delivered the event.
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
     * bind service
     *
     * @param serviceName name of binder service
     * @param callback    connection callback
     **/
    public void bindService(String serviceName, ServiceCallback callback) {
        // bind
        if (callback == null) {
            LogUtil.warning(TAG, "bind callback is null");
            return;
        }

        // A second bind while bound is ignored and does not replace the stored callback or name;
        // unbindService must run first.
        if (mBindState.get() == STATE_BIND) {
            LogUtil.warning(TAG, "bind service not repeat call");
            return;
        }

        // Stored before binding because onServiceConnectedInThread reads both when the connection
        // arrives.
        mCallback = callback;
        mServiceName = serviceName;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.hihonor.voiceengine",
            "com.hihonor.voiceengine.plugin.PluginService"));
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

        try {
            // On a false return the state stays unbound and the callback gets error 1001, so the
            // caller may try again; only a true return marks the service bound.
            if (!mAppContext.bindService(intent, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY, executor,
                    mConn)) {
                LogUtil.warning(TAG, "bind service fail");
                callback.onServiceError(1001, "bind service fail");
            } else {
                LogUtil.info(TAG, "bind service succ");
                mBindState.set(STATE_BIND);
            }
        } catch (SecurityException e) {
            // A SecurityException reports the same code 1001 and also leaves the state unbound.
            LogUtil.error(TAG, "no permission to bind service");
            callback.onServiceError(1001, "no permission");
        }
    }

    public void unbindService() {
        // Only the caller that flips BIND to UNBIND unbinds and shuts down the executor; a
        // repeated call skips straight to clearing the callback.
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

        // Runs even when nothing was bound. The callback is cleared and the handler's pending
        // runnables are removed, so later connection work finds no callback.
        mCallback = null;
        mQueueHandler.removeCallbacksAndMessages();
    }

    private void onServiceConnectedInThread(ComponentName name, IBinder service) {
        LogUtil.debug(TAG, "service connected ");
        // Read once into a local so a concurrent unbindService cannot null it between the check
        // and the calls below. If it is already null, the caller unbound before this ran, so the
        // new connection is released again.
        ServiceCallback callback = mCallback;
        if (callback == null) {
            LogUtil.warning(TAG, "service connected, but callback has dead");
            unbindService();
            return;
        }

        try {
            // The connected binder belongs to the plugin service. The callback does not receive
            // it, but the sub-binder that service returns for mServiceName, and every failure
            // along the way reports code 1001.
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService != null) {
                // get real voice binder from plugin service
                IBinder subBinder = pluginService.getSplitBinderByEngineName(mServiceName);
                if (subBinder != null) {
                    // return real binder to the service
                    callback.onServiceConnected(name, subBinder);
                } else {
                    // sub voice service is null, return connection fail
                    callback.onServiceError(1001, "sub service is null");
                }
            } else {
                // plugin service is null, return connection fail
                callback.onServiceError(1001, "plu service is null");
            }
        } catch (RemoteException e) {
            // exception when getting real voice binder
            LogUtil.warning(TAG, "service connected error", e);
            callback.onServiceError(1001, "connected error");
        }
    }

    private void onServiceDisconnectedInThread(ComponentName name) {
        LogUtil.debug(TAG, "service disconnected");
        // Captured before unbindService, which sets mCallback to null; reading it afterward would
        // always lose the disconnect notification.
        ServiceCallback callback = mCallback;

        // connection is disconnected, unbind service
        unbindService();

        if (callback == null) {
            LogUtil.warning(TAG, "service disconnected, but callback has dead");
            return;
        }

        callback.onServiceDisconnected(name);
    }

    /**
     * Bind service callback
     **/
    public interface ServiceCallback extends ServiceConnection {
        /**
         * Bind service or service connection error
         *
         * @param errCode error code
         * @param errMsg error message
         *
         **/
        void onServiceError(int errCode, String errMsg);
    }
}
