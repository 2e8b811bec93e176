/*
 * Process-wide singleton that binds to a plugin service in another package and shares that one
 * binding among many VisionClient instances. Connect requests, service callbacks and disconnects
 * all run on a single-thread executor, so they are handled one at a time in submission order;
 * connectService blocks its caller up to five seconds for the answer. Clients live in
 * connectedClients: a client that triggers a new bind clears the list, later ones join while bound
 * or binding, and the service is unbound only when the list becomes empty. Each bind or
 * binder-death event is broadcast to every listed client's callback.
 */
package com.hihonor.aipluginengine.vision.internal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.hihonor.aipluginengine.pdk.pluginservice.IPluginService;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.PluginMetaDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 视觉绑定服务类
 */
public class VisionManagerPlugin {
    private static final String TAG = "VisionManagerPlugin";

    public static final String PKG_NAME = "com.hihonor.aipluginengine";

    private static final String CLS_NAME = "com.hihonor.aipluginengine.plugin.PluginService";

    /**
     * Used instead of CLS_NAME only when isSupportVisionService finds the meta-data flag set.
     */
    private static final String VISION_CLS_NAME = "com.hihonor.aipluginengine.plugin.VisionPluginService";

    // 绑服务时长阈值，绑定后小于500ms的，不再进行binderalive判断
    private static final int DEFAULT_MAX_KEEP_ALIVE_TIME = 500;

    /**
     * Seconds connectService waits on the worker's Future before giving up and returning false.
     */
    private static final int DEFAULT_MAX_TIME = 5;

    /**
     * Application context stored by connectService; used for bindService, unbindService and the
     * meta-data lookup.
     */
    private Context context;

    /**
     * Assigned on the worker thread in onServiceConnected and set back to null by unlinkToDeath.
     */
    private IPluginService mService;

    // 存储绑定客户端
    private List<VisionClient> connectedClients = Collections.synchronizedList(new ArrayList<>());

    // 读写锁 更新客户端绑定状态的时候，需要加写锁
    private ReadWriteLock bindLock = new ReentrantReadWriteLock();

    // 修改连接客户端列表的时候，需要加写锁
    private Lock bindWriteLock = bindLock.writeLock();

    // 服务和客户端的连接是否完成 true -- 已连接，false --未连接
    private boolean isConnectSuccess;

    // 是否正在bind服务
    private volatile boolean isBinding;

    // bindService的返回结果
    private boolean isSuccess;

    // 上一次调用绑定服务的时间
    private long lastBindTime;

    /**
     * Only the write lock is taken, so unlinkToDeath calls from a binder thread (binderDied) and
     * from the worker (disconnect) run one at a time.
     */
    private final ReadWriteLock unlinkToDeathLock = new ReentrantReadWriteLock();

    /**
     * binderDied arrives on a binder thread; the status reset and disconnect broadcast are queued
     * on the executor to stay ordered with other work, while the unlink runs at once.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            RunLog.i(TAG, "enter binderDied...");
            mExecutorService.execute(()->{
                updateBindStatus(false);
                notifyDisConnected();
            });
            unlinkToDeath();
        }
    };

    /**
     * Both callbacks only queue their work, so service events are serialized with connect and
     * disconnect requests.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RunLog.i(TAG, "enter onServiceConnected...");
            try {
                mExecutorService.execute(() -> {
                    RunLog.i(TAG, "onServiceConnected: " + name);
                    mService = IPluginService.Stub.asInterface(service);
                    try {
                        // The finally block picks the outcome from mService alone, so a failed
                        // linkToDeath is logged but still leads to the connected branch when the
                        // interface is non-null.
                        service.linkToDeath(mDeathRecipient, 0);
                    } catch (RemoteException e) {
                        RunLog.e(TAG, "RemoteException: " + e.getMessage());
                    } finally {
                        if (mService == null) {
                            updateBindStatus(false);
                            notifyDisConnected();
                        } else {
                            // Reaches a connected state only if the earlier bindService call
                            // returned true, because updateBindStatus also checks isSuccess.
                            updateBindStatus(true);
                            notifyServiceClient();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                RunLog.e(TAG, "thread RejectedExecutionException: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RunLog.e(TAG, "onServiceDisconnected: " + name);
            try {
                mExecutorService.execute(() -> {
                    updateBindStatus(false);
                    notifyDisConnected();
                });
            } catch (RejectedExecutionException e) {
                RunLog.e(TAG, "thread RejectedExecutionException: " + e.getMessage());
            }
        }
    };

    /**
     * Core and maximum size of one with an unbounded queue make tasks run strictly one after
     * another; with core timeout allowed, the thread ends after 60 idle seconds and a new one
     * starts for the next task.
     */
    private ThreadPoolExecutor mExecutorService = new ThreadPoolExecutor(1, 1, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static class InstanceGetter {
        private static final VisionManagerPlugin INSTANCE = new VisionManagerPlugin();
    }

    private VisionManagerPlugin() {
        mExecutorService.allowCoreThreadTimeOut(true);
    }

    public static VisionManagerPlugin getInstance() {
        return InstanceGetter.INSTANCE;
    }

    /**
     * Three cases on the worker: already connected, bind in progress, or start a new bind. On
     * timeout the task is not cancelled, so it may still register the client and bind after false
     * is returned; failures thrown inside the task surface as ExecutionException.
     */
    boolean connectService(Context mContext, VisionClient visionClient)
        throws ExecutionException, InterruptedException {
        RunLog.i(TAG,
            String.format(Locale.ENGLISH,
                "try to connect service, and current connectStatus is %s, visionClient is %s.",
                isConnectSuccess, visionClient.hashCode()));

        Future<Boolean> future = mExecutorService.submit(() -> {
            // Already bound: register the client (duplicates ignored) and call its callback
            // directly, since no service event will come for it.
            if (isConnectSuccess) {
                RunLog.i(TAG, "current process is already connected to server, only need add client instance.");
                addClientInstance(visionClient, false);
                if (visionClient.getServiceConnectCallback() == null) {
                    RunLog.w(TAG, "callback is null.");
                    return true;
                }
                visionClient.getServiceConnectCallback().onServiceConnect();
                return true;
            }

            // A bind is pending: if it still looks alive, the client joins and is told by the
            // coming onServiceConnected broadcast; otherwise the status is reset and a fresh bind
            // follows.
            if (isBinding) {
                boolean binderAlive = isBinderAlive();
                if (binderAlive) {
                    RunLog.i(TAG, "current process is connecting to server, add client instance，please wait callback.");
                    addClientInstance(visionClient, false);
                    return true;
                }
                updateBindStatus(false);
            }

            // A non-Application context is swapped for its application context, so the singleton
            // holds the process-wide one.
            context = mContext;
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }

            // isFirst clears the list, dropping clients registered against an earlier binding
            // before this bind starts.
            addClientInstance(visionClient, true);

            if (triggerBindService()) {
                RunLog.i(TAG, "current process is begin to connect to server, now begin add client instance.");
                return true;
            } else {
                RunLog.e(TAG, "failed to trigger bind service.");
                // Every listed client, this one included, gets onServiceDisconnect when
                // bindService fails.
                notifyDisConnected();
                return false;
            }
        });

        try {
            return future.get(DEFAULT_MAX_TIME, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            RunLog.e(TAG, "time out exception");
            return false;
        }
    }

    /**
     * Within 500 ms of the last bind the binder counts as alive without checking. Example: bind at
     * 1000 ms elapsed, asked at 1300 gives 300 < 500, so true; asked at 1600, it depends on
     * mService, which stays null until onServiceConnected.
     */
    private boolean isBinderAlive() {
        // 绑定后小于500ms，不再判断binderalive状态
        if (SystemClock.elapsedRealtime() - lastBindTime < DEFAULT_MAX_KEEP_ALIVE_TIME) {
            RunLog.i(TAG, "binder alive:just bind, less than 500ms");
            return true;
        }
        return mService != null && mService.asBinder().isBinderAlive();
    }

    /**
     * mService is cleared in finally even when no link exists and unlinkToDeath throws
     * NoSuchElementException.
     */
    private void unlinkToDeath() {
        unlinkToDeathLock.writeLock().lock();
        try {
            if (mService != null) {
                try {
                    RunLog.i(TAG, "unlink to death");
                    mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                } catch (java.util.NoSuchElementException e) {
                    RunLog.e(TAG, "no such element");
                }
            }
        } finally {
            mService = null;
            unlinkToDeathLock.writeLock().unlock();
        }
    }

    /**
     * Records the bindService result in isSuccess, marks a bind as in progress and stamps
     * lastBindTime for the 500 ms window in isBinderAlive.
     */
    private boolean triggerBindService() {
        if (context == null) {
            RunLog.e(TAG, "local service not init. context is null");
            return false;
        }
        Intent intent = new Intent();
        // 类名采用写死做法
        ComponentName component = new ComponentName(PKG_NAME, isSupportVisionService() ? VISION_CLS_NAME : CLS_NAME);
        intent.setComponent(component);
        intent.setPackage(context.getPackageName());
        RunLog.i(TAG, "to call bindService " + PKG_NAME);
        isSuccess = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        isBinding = true;
        lastBindTime = SystemClock.elapsedRealtime();
        RunLog.i(TAG, "connectBinderService bindService: " + isSuccess);
        return isSuccess;
    }

    /**
     * Queues the work and returns at once; the caller sees no result, and the client leaves the
     * list only when the worker runs this task.
     */
    void disconnectService(VisionClient visionClient) {
        if (visionClient == null) {
            return;
        }

        RunLog.i(TAG, String.format(Locale.ENGLISH, "try to disconnect service, "
                        + "and current connectStatus is %b, visionClient is %s.",
                isConnectSuccess,
                visionClient.hashCode()));

        mExecutorService.execute(() -> {
            try {
                bindWriteLock.lock();
                // An unknown or already removed client leaves the binding untouched, so a repeated
                // disconnect does nothing.
                if (!connectedClients.contains(visionClient)) {
                    RunLog.i(TAG,
                            String.format(Locale.ENGLISH, "connected ClientList not contains client is %s.",
                                    getStringOfConnectedClientList()));
                    return;
                }
                connectedClients.remove(visionClient);

                if (!connectedClients.isEmpty()) {
                    RunLog.i(TAG, "still have " + connectedClients.size()
                            + " client, can not disconnect, List are " + getStringOfConnectedClientList());
                    return;
                }
                RunLog.i(TAG, "no client is using, now begin to disconnect service.");
                // unbindService is called only if some bind was attempted or succeeded and a
                // context exists.
                if (null != context && (isBinding || isConnectSuccess || isSuccess)) {
                    RunLog.i(TAG, "unbindService");
                    try {
                        context.unbindService(mServiceConnection);
                    } catch (java.util.NoSuchElementException e) {
                        RunLog.w(TAG, "unbindService::NoSuchElementException::" + e.getMessage());
                    }
                }
                // State is reset after unbinding; no disconnect callback is sent, since the list
                // is empty by now.
                unlinkToDeath();
                updateBindStatus(false);
                isSuccess = false;
                RunLog.i(TAG, "disconnect service successfully.");
            } finally {
                bindWriteLock.unlock();
            }
        });
    }

    /**
     * Must be called on the worker thread; contains uses VisionClient's equals, which is not
     * overridden, so the same object is never listed twice.
     */
    private void addClientInstance(VisionClient visionClient, boolean isFirst) {
        bindWriteLock.lock();
        try {
            if (isFirst) {
                connectedClients.clear();
            }
            if (connectedClients.contains(visionClient)) {
                RunLog.w(TAG, String.format(Locale.ENGLISH,
                                "current visionClient is already in connectedClientList, "
                                        + "no need add again, visionClient is %s.",
                                visionClient.hashCode()));
            } else {
                connectedClients.add(visionClient);
            }

            RunLog.i(TAG,
                    String.format(Locale.ENGLISH, "connectedClientList are %s.", getStringOfConnectedClientList()));
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Callbacks run on the worker thread while the write lock is held; the nested lock taken by
     * getStringOfConnectedClientList works because ReentrantReadWriteLock lets the holder lock
     * again.
     */
    private void notifyServiceClient() {
        bindWriteLock.lock();
        try {
            RunLog.i(TAG, String.format(Locale.ENGLISH, "notifyServiceClient, connectedClientList are %s.",
                    getStringOfConnectedClientList()));

            for (VisionClient client : connectedClients) {
                ConnectionCallback serviceCallback = client.getServiceConnectCallback();
                if (serviceCallback != null) {
                    serviceCallback.onServiceConnect();
                }
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * The stored state is connected only when the argument and the last bindService result are
     * both true; e.g. true with isSuccess false stores false. isBinding is cleared in every case.
     */
    private void updateBindStatus(boolean isConnectSuccess) {
        bindWriteLock.lock();
        if (isSuccess) {
            this.isConnectSuccess = isConnectSuccess;
        } else {
            this.isConnectSuccess = false;
        }
        this.isBinding = false;
        RunLog.i(TAG, "begin to update connectionStatus to " + this.isConnectSuccess);
        bindWriteLock.unlock();
    }

    /**
     * Same locking and threading as notifyServiceClient, but calls onServiceDisconnect on each
     * listed client's callback.
     */
    private void notifyDisConnected() {
        bindWriteLock.lock();
        try {
            RunLog.i(TAG, String.format(Locale.ENGLISH, "notifyDisConnected, connectedClientList are %s.",
                    getStringOfConnectedClientList()));

            for (VisionClient client : connectedClients) {
                ConnectionCallback serviceCallback = client.getServiceConnectCallback();
                if (serviceCallback != null) {
                    serviceCallback.onServiceDisconnect();
                }
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Builds a log string of the listed clients' hash codes; callers already holding the write
     * lock re-enter it.
     */
    private String getStringOfConnectedClientList() {
        bindWriteLock.lock();
        try {
            if (connectedClients.isEmpty()) {
                return "";
            }
            List<Integer> hashCodes = new ArrayList<>();
            for (VisionClient instance : connectedClients) {
                hashCodes.add(instance.hashCode());
            }
            return hashCodes.toString();
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Reads the boolean meta-data key isVisionServiceExisted; a missing bundle or key yields
     * false, which selects CLS_NAME.
     */
    private boolean isSupportVisionService() {
        Bundle  metaData = PluginMetaDataUtil.getMetaData(context);
        if (metaData == null) {
            RunLog.e(TAG, "meta data is null.");
            return false;
        }
        if (metaData.getBoolean("isVisionServiceExisted", false)) {
            return true;
        } else {
            RunLog.e(TAG, "meta not contains isVisionServiceExisted");
            return false;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null before the service connects and again after unlinkToDeath.
     */
    public IPluginService getPluginService() {
        return mService;
    }
}
