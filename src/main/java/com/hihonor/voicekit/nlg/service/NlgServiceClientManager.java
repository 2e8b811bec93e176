/*
 * Keeps one process-wide binding to a remote plugin service and shares the NLG interface obtained
 * through it among many NlgServiceClient instances. connectService registers a client and starts a
 * bind only when the status is neither connected nor connecting. The ServiceConnection callbacks
 * hand their work to a single worker thread, which fetches the NLG interface from the plugin
 * binder, updates the status and calls back every registered client. One write lock guards the
 * client list, status and bind flag. disconnectService removes a client and unbinds only once the
 * list is empty.
 */
package com.hihonor.voicekit.nlg.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.nlg.iface.NlgServiceConnectCallback;
import com.hihonor.voicekit.nlg.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

class NlgServiceClientManager {
    private static final String TAG = NlgServiceClientManager.class.getSimpleName();

    /**
     * Eager singleton built at class load; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final NlgServiceClientManager NLG_LOCAL_SERVICE = new NlgServiceClientManager();

    private static final String UNKNOW_PKG = "UNKNOW_PKG";

    private static final String EMPTY_STRING = "";

    private static final int QUEUE_CAPACITY = 8;

    /**
     * Volatile because getNlgServiceApi reads it without the lock while the worker thread writes
     * it; it is null until a bind succeeds and again after the last client disconnects.
     */
    private volatile INLGService nlgServiceApi;

    /**
     * Guarded by bindWriteLock, and iterated only while that lock is held; duplicates are rejected
     * through equals in addClientInstance.
     */
    private List<NlgServiceClient> connectedClientList = new ArrayList<>();

    /**
     * Volatile because hasConnected and the opening log of connectService read it without taking
     * the lock.
     */
    private volatile ConnectionStatus myConnectionStatus = ConnectionStatus.NOT_CONNECT;

    private Context context = null;

    /**
     * Only the write lock is used; it is reentrant, so updateBindSuccessInfo and connectService
     * can call helpers that lock it again on the same thread.
     */
    private ReadWriteLock bindLock = new ReentrantReadWriteLock();

    private Lock bindWriteLock = bindLock.writeLock();

    private String methodName = null;

    /**
     * Set once bindService has accepted the connection and cleared only after disconnectService
     * unbinds it, so unbindService is never called for a connection that was never registered.
     */
    private boolean isServiceBound = false;

    /**
     * 绑定连接对象
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.info(TAG, "enter onServiceConnected...");
            // The binder lookup makes a remote call, so it runs on the worker thread instead of
            // the thread delivering this callback.
            mExecutorService.execute(() -> getNlgServiceApiFromBinder(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            LogUtil.info(TAG, "onServiceDisconnected...");
            mExecutorService.execute(() -> {
                // Status is reset before clients hear of the loss, so a callback that checks
                // hasConnected already sees false.
                updateBindStatus(ConnectionStatus.NOT_CONNECT);
                notifyDisconnectd();
            });
        }
    };

    /**
     * One thread handles connect and disconnect callbacks in arrival order; at most 8 tasks can
     * wait in the queue, and once it is full the default policy makes execute throw
     * RejectedExecutionException.
     */
    private ExecutorService mExecutorService =
        new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(QUEUE_CAPACITY));

    private NlgServiceClientManager() {}

    /**
     * 将收到的binder，置成NLG的远程接口
     *
     * @param service binder
     */
    private void getNlgServiceApiFromBinder(IBinder service) {
        // Stays null on every failure path, which is how the finally block tells failure from
        // success.
        INLGService nlgService = null;
        try {
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService == null) {
                LogUtil.error(TAG, "onServiceConnected:Get PluginService Failed");
                return;
            }
            LogUtil.info(TAG, "caller packageName is " + context.getPackageName());
            // Asks the plugin service for the binder it holds under the engine name "nlg_binder";
            // a null reply ends the attempt as a failure.
            IBinder remoteBinder = pluginService.getSplitBinderByEngineName("nlg_binder");
            if (remoteBinder == null) {
                LogUtil.error(TAG, "bind service failed, because remoteBinder is null.");
                return;
            }
            nlgService = INLGService.Stub.asInterface(remoteBinder);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "onServiceConnected:Get NlgService Failed");
        } finally {
            // every path that did not obtain the remote interface reports the failure
            if (nlgService == null) {
                LogUtil.error(TAG, "bind service failed, because daService is null.");
                updateBindStatus(ConnectionStatus.NOT_CONNECT);
                notifyNlgServiceClient();
            }
        }
        // Reached only when no early return happened and the lookup succeeded.
        if (nlgService != null) {
            LogUtil.info(
                TAG,
                String.format(
                    Locale.ENGLISH,
                    "bind nlgService success,caller pkg is %s.",
                    getCallingPkgFromContext()));
            updateBindSuccessInfo(nlgService);
        }
    }

    /**
     * The interface is stored before the status turns IS_CONNECTED, and both happen under the same
     * lock as connectService. A client added at the same moment is either already in the list when
     * it is notified here, or arrives afterwards and is notified directly, never both.
     */
    private void updateBindSuccessInfo(final INLGService nlgService) {
        bindWriteLock.lock();
        try {
            this.nlgServiceApi = nlgService;
            updateBindStatus(ConnectionStatus.IS_CONNECTED);
            notifyNlgServiceClient();
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Returns UNKNOW_PKG until the first connectService has stored a context.
     */
    public String getCallingPkgFromContext() {
        if (context != null) {
            return context.getPackageName();
        }
        return UNKNOW_PKG;
    }

    public INLGService getNlgServiceApi() {
        return nlgServiceApi;
    }

    /**
     * Sends the current status to every client; it is used for success (code 0, "IS_CONNECTED")
     * and for failure (code 1, "NOT_CONNECT").
     */
    private void notifyNlgServiceClient() {
        bindWriteLock.lock();
        try {
            for (NlgServiceClient client : connectedClientList) {
                notifyServiceConnectStatus(client.getServiceConnectCallback(), myConnectionStatus);
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    private void updateBindStatus(ConnectionStatus connectionStatus) {
        // The log calls stay outside the lock; only the assignment is guarded.
        LogUtil.info(
            TAG,
            String.format(
                Locale.ENGLISH, "begin to update connectionStatus to %s.", connectionStatus.getMessage()));
        bindWriteLock.lock();
        myConnectionStatus = connectionStatus;
        bindWriteLock.unlock();
        LogUtil.info(
            TAG,
            String.format(
                Locale.ENGLISH,
                "success to update connectionStatus to %s.",
                connectionStatus.getMessage()));
    }

    /**
     * Clients remain in the list after a disconnect, so if the system later calls
     * onServiceConnected again they are notified once more through the normal success path.
     */
    private void notifyDisconnectd() {
        bindWriteLock.lock();
        try {
            for (NlgServiceClient client : connectedClientList) {
                NlgServiceConnectCallback serviceConnectCallback = client.getServiceConnectCallback();
                if (serviceConnectCallback != null) {
                    serviceConnectCallback.onServiceDisconnected();
                }
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    private void notifyServiceConnectStatus(
        NlgServiceConnectCallback serviceConnectCallback, ConnectionStatus connectionStatus) {
        // Clients registered without a callback are skipped silently.
        if (serviceConnectCallback == null) {
            return;
        }
        serviceConnectCallback.onServiceConnect(connectionStatus.getCode(), connectionStatus.getMessage());
    }

    /**
     * 单例方法
     *
     * @return 返回单例对象本身
     */
    public static NlgServiceClientManager getInstance() {
        return NLG_LOCAL_SERVICE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 连接NLG服务
     *
     * @param nlgClient nlg服务客户端
     * @param method method name
     * @param context Android系统上下文
     * @return True成功， False失败
     */
    public boolean connectService(
        final NlgServiceClient nlgClient, final String method, final Context context) {
        // nlgClient must be non-null, because hashCode is called on it before any check.
        LogUtil.info(
            TAG,
            String.format(
                Locale.ENGLISH,
                "try to connect service, and current connectStatus is %s, nlgClient is %s.",
                myConnectionStatus.getMessage(),
                nlgClient.hashCode()));
        this.methodName = method;
        bindWriteLock.lock();
        try {
            // Already bound: the client is added and told code 0 at once, without a new bind.
            if (myConnectionStatus == ConnectionStatus.IS_CONNECTED) {
                LogUtil.info(
                    TAG, "current process is already connected to server, only need add client instance.");
                addClientInstance(nlgClient);
                notifyServiceConnectStatus(
                    nlgClient.getServiceConnectCallback(), ConnectionStatus.IS_CONNECTED);
                return true;
            } else if (myConnectionStatus == ConnectionStatus.BEGIN_CREATE_CONNECTION) {
                LogUtil.info(TAG, "current process is connecting to server, only need add client instance.");
                addClientInstance(nlgClient);
                return true;
            } else {
                // Keeps an application context, so the long-lived singleton does not hold a
                // shorter-lived context such as an Activity.
                if (context instanceof Application) {
                    LogUtil.info(TAG, "input context is application context.");
                    this.context = context;
                } else {
                    LogUtil.info(
                        TAG, "input context is not application context, now using it's application context.");
                    this.context = context.getApplicationContext();
                }
                // Any clients left from an earlier failed or lost connection are dropped here and
                // get no further callbacks.
                clearClientInstance();
                // Marked as connecting before binding, so callers that take the lock next follow
                // the connecting branch instead of binding again.
                updateBindStatus(ConnectionStatus.BEGIN_CREATE_CONNECTION);
                addClientInstance(nlgClient);
                if (triggerBindService()) {
                    LogUtil.info(TAG, "success to trigger bind service.");
                    return true;
                } else {
                    LogUtil.error(TAG, "failed to trigger bind service.");
                    // The bind was refused at once: the status is reset and the new client gets
                    // code 1 as well as the false result.
                    updateBindStatus(ConnectionStatus.NOT_CONNECT);
                    notifyNlgServiceClient();
                    return false;
                }
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    private void addClientInstance(NlgServiceClient nlgServiceClient) {
        if (connectedClientList.contains(nlgServiceClient)) {
            LogUtil.warning(
                TAG,
                String.format(
                    Locale.ENGLISH,
                    "current nlgClient is already in connectedClientList, no need add again, nlgClient is %s.",
                    nlgServiceClient.hashCode()));
        } else {
            connectedClientList.add(nlgServiceClient);
        }
        LogUtil.info(
            TAG,
            String.format(Locale.ENGLISH, "connectedClientList are %s.", getStringOfConnectedClientList()));
    }

    private void clearClientInstance() {
        connectedClientList.clear();
    }

    /**
     * bindService throws SecurityException when the caller may not bind the target; that is
     * reported as false.
     */
    private boolean triggerBindService() {
        try {
            LogUtil.info(TAG, "start bind NLGLocalService.");
            boolean startBindResult = startBindService();
            LogUtil.info(TAG, "trigger bind service result is " + startBindResult);
            return startBindResult;
        } catch (SecurityException e) {
            LogUtil.error(TAG, "bindService err SecurityException", e);
            return false;
        }
    }

    public boolean hasConnected() {
        return myConnectionStatus == ConnectionStatus.IS_CONNECTED;
    }

    private boolean startBindService() {
        if (context == null) {
            LogUtil.error(TAG, "local service not init.");
            return false;
        }

        Intent intent = new Intent();
        intent.setComponent(
            new ComponentName("com.hihonor.voiceengine", "com.hihonor.voiceengine.plugin.PluginService"));

        // BIND_AUTO_CREATE starts the service if it is not running; a false return leaves
        // isServiceBound unchanged.
        if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            LogUtil.info(TAG, "NLGAPILocalService is not bound.");
            return false;
        }

        isServiceBound = true;
        return true;
    }

    /**
     * For example, clients with hash codes 12 and 34 give "[12, 34]", and an empty list gives "".
     */
    private String getStringOfConnectedClientList() {
        if (connectedClientList.isEmpty()) {
            return EMPTY_STRING;
        }
        return connectedClientList.stream()
            .map(nlgServiceClient -> nlgServiceClient.hashCode())
            .collect(Collectors.toList())
            .toString();
    }

    public void disconnectService(NlgServiceClient nlgClient) {
        // A null client is ignored without taking the lock.
        if (nlgClient == null) {
            return;
        }
        LogUtil.info(
            TAG,
            String.format(
                Locale.ENGLISH,
                "try to disconnect service, and current connectStatus is %s, nlgClient is %s.",
                hasConnected(),
                nlgClient.hashCode()));
        bindWriteLock.lock();
        try {
            if (connectedClientList.contains(nlgClient)) {
                connectedClientList.remove(nlgClient);
            }
            // Teardown runs only when no clients remain. With two clients the first call just logs
            // that one is left. A call made while the list is already empty, even with an unknown
            // client, also tears down.
            if (connectedClientList.isEmpty()) {
                LogUtil.info(
                    TAG, String.format(Locale.ENGLISH, "no client is using, now begin to disconnect service."));
                if (context != null) {
                    // Unbinding happens whenever a bind was registered, including while it is still
                    // pending, after the service died, or after the remote lookup failed.
                    if (isServiceBound) {
                        try {
                            context.unbindService(mConnection);
                        } catch (NoSuchElementException | NullPointerException e) {
                            LogUtil.warning(TAG, String.format(Locale.ENGLISH, "unlink death error."));
                        }
                        // Cleared even when unbinding threw, so a later disconnect does not try to
                        // unbind again.
                        isServiceBound = false;
                    }
                }
                updateBindStatus(ConnectionStatus.NOT_CONNECT);
                // Cleared after the status reset, so hasConnected is false before getNlgServiceApi
                // starts returning null.
                nlgServiceApi = null;
                LogUtil.info(
                    TAG,
                    String.format(
                        Locale.ENGLISH,
                        "unbind nlgService success,caller pkg is %s.",
                        getCallingPkgFromContext()));
            } else {
                LogUtil.info(
                    TAG,
                    String.format(
                        Locale.ENGLISH,
                        "still have %s client, can not disconnect, connectedClientList are %s.",
                        connectedClientList.size(),
                        getStringOfConnectedClientList()));
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Code and message are what clients receive through onServiceConnect.
     */
    enum ConnectionStatus {
        IS_CONNECTED(0, "IS_CONNECTED"),
        NOT_CONNECT(1, "NOT_CONNECT"),
        BEGIN_CREATE_CONNECTION(2, "BEGIN_CREATE_CONNECTION"),
        SERVER_IS_DEAD(3, "SERVER_IS_DEAD");

        private int code;

        private String message;

        ConnectionStatus(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
