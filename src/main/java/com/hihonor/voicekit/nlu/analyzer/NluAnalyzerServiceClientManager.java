/*
 * Keeps one process-wide binding to a remote NLU engine and shares it among every client that asks
 * for it. connectService records the client and, when no binding exists or is pending, starts an
 * explicit bind. The platform's connection callbacks run on a single-thread executor, which pulls
 * the INLUService out of a plugin binder and then reports the status to every recorded client.
 * disconnectService drops a client and unbinds only once no client is left. The client list, the
 * status and the api reference are shared state written under one reentrant write lock, and the
 * status is volatile so hasConnected can read it without locking.
 */
package com.hihonor.voicekit.nlu.analyzer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.nlu.analyzer.service.INLUService;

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

class NluAnalyzerServiceClientManager {
    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it, so all clients share one list and one binding.
     */
    private static final NluAnalyzerServiceClientManager NLU_LOCAL_SERVICE = new NluAnalyzerServiceClientManager();
    private static final int QUEUE_CAPACITY = 8;
    private static final String COMMON = "common";
    private static final long SLEEP_TIME = 500;
    private static final String TAG = NluAnalyzerServiceClientManager.class.getSimpleName();
    private static final String EMPTY_STRING = "";
    private static final String UNKNOW_PKG = "UNKNOW_PKG";
    /**
     * Clients that share the binding; each receives status callbacks. In the shown code it is read
     * and changed only while bindWriteLock is held.
     */
    private List<NluAnalyzerServiceClient> connectedClientList = new ArrayList<>();
    /**
     * Written under bindWriteLock but volatile, so hasConnected and the log line in connectService
     * can read it without taking the lock.
     */
    private volatile ConnectionStatus myConnectionStatus = ConnectionStatus.NOT_CONNECT;
    private volatile INLUService nluServiceApi;
    private Context context = null;
    /**
     * Only the write side is used. Because it is reentrant, methods that already hold it
     * (connectService, updateBindSuccessInfo) can call updateBindStatus and
     * notifyNluServiceClient, which lock it again.
     */
    private ReadWriteLock bindLock = new ReentrantReadWriteLock();
    private Lock bindWriteLock = bindLock.writeLock();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            LogUtil.info(TAG, "enter onServiceConnected...");
            // The binder work is handed to the single-thread executor, so it runs one task at a
            // time, in order with the disconnect handling.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // get binder
                    getNluServiceApiFromBinder(service);
                }
            });
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.info(TAG, "onServiceDisconnected...");
            // Status is set to NOT_CONNECT before clients hear onServiceDisconnected, so a client
            // that checks hasConnected from that callback already sees false. nluServiceApi keeps
            // its old value until disconnectService clears it.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // 更新连接状态
                    updateBindStatus(ConnectionStatus.NOT_CONNECT);
                    // 通知断开链接
                    notifyDisconnectd();
                }
            });
        }
    };
    /**
     * One worker thread with a queue of 8, so tasks run strictly in submission order. Under the
     * default abort policy, a ninth waiting task makes execute throw RejectedExecutionException.
     * The executor is also passed to bindService, so the platform delivers connection callbacks on
     * it.
     */
    private ExecutorService mExecutorService = new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(QUEUE_CAPACITY));

    /**
     * Two-step lookup: the bound binder is a plugin host, from which the NLU binder is fetched by
     * name. Every failure branch sets NOT_CONNECT and then notifies all listed clients, so each
     * waiting client receives code 1 with "NOT_CONNECT".
     */
    private void getNluServiceApiFromBinder(IBinder service) {
        try {
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService == null) {
                LogUtil.error(TAG, "onServiceConnected:Get PluginService Failed");
                LogUtil.error(TAG, "bind service failed, because daService is null.");
                updateBindStatus(ConnectionStatus.NOT_CONNECT);
                notifyNluServiceClient();
                return;
            }
            LogUtil.info(TAG, "caller packageName is " + context.getPackageName());

            // This is a remote call and may throw RemoteException, which is handled below; a null
            // result is treated as a failed bind.
            IBinder remoteBinder = pluginService.getSplitBinderByEngineName(NluConstants.BINDER_NAME);
            if (remoteBinder != null) {
                INLUService nluService = INLUService.Stub.asInterface(remoteBinder);
                if (nluService == null) {
                    LogUtil.error(TAG, "bind service failed, because daService is null.");
                    updateBindStatus(ConnectionStatus.NOT_CONNECT);
                    notifyNluServiceClient();
                    return;
                }
                LogUtil.info(TAG, String.format(Locale.ENGLISH, "bind nluService success,caller pkg is %s.",
                        getCallingPkgFromContext()));
                // 更新连接状态
                updateBindSuccessInfo(nluService);
                return;
            }
            LogUtil.error(TAG, "bind service failed, because remoteBinder is null.");
            LogUtil.error(TAG, "bind service failed, because daService is null.");
            // 更新连接状态
            updateBindStatus(ConnectionStatus.NOT_CONNECT);
            // 通知客户端连接状态
            notifyNluServiceClient();
        } catch (RemoteException e2) {
            LogUtil.error(TAG, "onServiceConnected:Get NluService Failed");
            LogUtil.error(TAG, "bind service failed, because daService is null.");
            updateBindStatus(ConnectionStatus.NOT_CONNECT);
            notifyNluServiceClient();
        } catch (Throwable th) {
            // Any other error still resets the status and informs clients before it is rethrown on
            // the executor thread.
            LogUtil.error(TAG, "bind service failed, because daService is null.");
            updateBindStatus(ConnectionStatus.NOT_CONNECT);
            notifyNluServiceClient();
            throw th;
        }
    }

    /**
     * The api reference and the status are published under a single lock hold, so a concurrent
     * connectService never sees IS_CONNECTED without the api set. If a callback throws, unlock is
     * released in a finally block.
     */
    private void updateBindSuccessInfo(INLUService nluService) {
        // 开启写锁
        bindWriteLock.lock();
        try {
            nluServiceApi = nluService;
            updateBindStatus(ConnectionStatus.IS_CONNECTED);
            // 通知客户端连接状态
            notifyNluServiceClient();
        } finally {
            // 关闭写锁
            bindWriteLock.unlock();
        }
    }

    /**
     * Falls back to UNKNOW_PKG before connectService has stored a context, so the log lines that
     * call it do not dereference a null context.
     */
    public String getCallingPkgFromContext() {
        if (context != null) {
            return context.getPackageName();
        }
        return UNKNOW_PKG;
    }

    public INLUService getNluServiceApi() {
        return nluServiceApi;
    }

    /**
     * Each state carries a code and a message that are passed unchanged to onServiceConnect. For
     * example, IS_CONNECTED gives (0, "IS_CONNECTED") and NOT_CONNECT gives (1, "NOT_CONNECT").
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

    /**
     * Reports the current myConnectionStatus rather than a passed value, so callers set the status
     * first and clients then see the new state.
     */
    private void notifyNluServiceClient() {
        // 开启写锁
        bindWriteLock.lock();
        try {
            for (NluAnalyzerServiceClient client : connectedClientList) {
                notifyServiceConnectStatus(client.getServiceConnectCallback(), myConnectionStatus);
            }
        } finally {
            // 关闭写锁
            bindWriteLock.unlock();
        }
    }

    /**
     * Only swaps the volatile field and notifies nobody, so callers pair it with
     * notifyNluServiceClient or notifyDisconnectd.
     */
    private void updateBindStatus(ConnectionStatus connectionStatus) {
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "begin to update connectionStatus to %s.", connectionStatus.getMessage()));
        bindWriteLock.lock();
        myConnectionStatus = connectionStatus;
        bindWriteLock.unlock();
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "success to update connectionStatus to %s.", connectionStatus.getMessage()));
    }

    /**
     * Unlike notifyNluServiceClient, this calls onServiceDisconnected, which takes no code and
     * whose default does nothing; null callbacks are skipped.
     */
    private void notifyDisconnectd() {
        // 开启写锁
        bindWriteLock.lock();
        try {
            for (NluAnalyzerServiceClient client : connectedClientList) {
                NluAnalyzerServiceConnectCallback serviceConnectCallback = client.getServiceConnectCallback();
                if (serviceConnectCallback != null) {
                    serviceConnectCallback.onServiceDisconnected();
                }
            }
        } finally {
            // 关闭写锁
            bindWriteLock.unlock();
        }
    }

    /**
     * The null check lets a client register without a callback.
     */
    private void notifyServiceConnectStatus(NluAnalyzerServiceConnectCallback serviceConnectCallback,
                                            ConnectionStatus connectionStatus) {
        if(serviceConnectCallback == null){
            return;
        }
        serviceConnectCallback.onServiceConnect(connectionStatus.getCode(), connectionStatus.getMessage());
    }

    private NluAnalyzerServiceClientManager(){
    }

    public static NluAnalyzerServiceClientManager getInstance() {
        return NLU_LOCAL_SERVICE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Precondition: nluClient and applicationContext are non-null, since the log line dereferences
     * nluClient before the lock is taken. Returns true when the client joined an existing or
     * pending binding or a bind was started; the final outcome arrives later through the callback.
     */
    public boolean connectService(NluAnalyzerServiceClient nluClient,
                                  Context applicationContext) {
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "try to connect service, " +
                "and current connectStatus is %s, nluClient is %s.", myConnectionStatus.getMessage(), nluClient.hashCode()));
        bindWriteLock.lock();
        try{
            // 先判断是否已经建立链接
            if(myConnectionStatus == ConnectionStatus.IS_CONNECTED) {
                // 已经建立连接,无需重新建立
                LogUtil.info(TAG,
                        "current process is already connected to server, only need add client instance.");
                // 只需添加client实例
                addClientInstance(nluClient);
                // Only the new client is told, because the clients already listed received
                // IS_CONNECTED earlier.
                notifyServiceConnectStatus(nluClient.getServiceConnectCallback(), ConnectionStatus.IS_CONNECTED);
                return true;
            }else if(myConnectionStatus == ConnectionStatus.BEGIN_CREATE_CONNECTION) {
                // 已经在创建连接
                LogUtil.info(TAG,
                        "current process is connecting to server, only need add client instance.");
                // 只需添加client实例
                addClientInstance(nluClient);
                // No callback yet: this client is reached by notifyNluServiceClient when the
                // pending bind succeeds or fails.
                return true;
            }

            // Only an application context is stored, either the Application itself or the one
            // obtained from the given context, so the binding does not hang on a shorter-lived
            // component.
            if (applicationContext instanceof Application) {
                LogUtil.info(TAG,
                        "input context is application context.");
                this.context = applicationContext;
            }else{
                LogUtil.info(TAG,
                        "input context is not application context, now using it's application context.");
                this.context = applicationContext.getApplicationContext();
            }
            // 先清空所有nluClient实例
            clearClientInstance();
            // 更新连接状态为 开始绑定服务
            updateBindStatus(ConnectionStatus.BEGIN_CREATE_CONNECTION);
            // 添加nluClient实例
            addClientInstance(nluClient);
            // By this point, clients from an earlier failed round are cleared and the status is
            // BEGIN_CREATE_CONNECTION. A second connectService arriving before the callback
            // therefore joins this attempt instead of binding again.
            boolean bindResult = triggerBindService();
            if (bindResult) {
                LogUtil.info(TAG, "success to trigger bind service.");
                // 触发 绑定服务 成功
                return true;
            }
            // 绑定失败，
            LogUtil.error(TAG, "failed to trigger bind service.");
            // The bind could not even start, so the one listed client gets NOT_CONNECT (code 1) at
            // once and false is returned.
            updateBindStatus(ConnectionStatus.NOT_CONNECT);
            notifyNluServiceClient();
            return false;
        }finally {
            bindWriteLock.unlock();
        }
    }

    private void addClientInstance(NluAnalyzerServiceClient nluServiceClient){
        // contains uses equals, so a client already listed is not added twice and one
        // disconnectService call removes it.
        if(connectedClientList.contains(nluServiceClient)){
            LogUtil.warning(TAG, String.format(Locale.ENGLISH,
                    "current nluClient is already in connectedClientList, no need add again, nluClient is %s.", nluServiceClient.hashCode()));
        }else{
            connectedClientList.add(nluServiceClient);
        }
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "connectedClientList are %s.", getStringOfConnectedClientList()));
    }

    private void clearClientInstance(){
        connectedClientList.clear();
    }

    /**
     * A SecurityException from bindService, thrown when the caller may not bind the target,
     * becomes a false result.
     */
    private boolean triggerBindService() {
        try {
            LogUtil.info(TAG, "start bind NLPLocalService.");
            boolean result = startBindService();
            LogUtil.info(TAG, "trigger bind service result is " + result);
            return result;
        } catch (SecurityException e) {
            LogUtil.error(TAG, "bindService err SecurityException", e);

            return false;
        }
    }

    /**
     * Reads the volatile status without the lock, so the answer may change right after it returns.
     */
    public boolean hasConnected() {
        return myConnectionStatus == ConnectionStatus.IS_CONNECTED;
    }

    private boolean startBindService() {
        if (context == null) {
            LogUtil.error(TAG, "local service not init.");
            return false;
        }
        Intent intent = new Intent();
        // Explicit component: the package is BIND_NLP_SERVICE_PACKAGE and the class name is
        // BIND_NLP_SERVICE_ACTION. BIND_AUTO_CREATE starts the service if needed, and this
        // bindService overload runs the callbacks on mExecutorService.
        intent.setComponent(new ComponentName(
                NluConstants.BIND_NLP_SERVICE_PACKAGE,
                NluConstants.BIND_NLP_SERVICE_ACTION
                ));
        boolean isBinded = context.bindService(intent, Context.BIND_AUTO_CREATE, mExecutorService, mConnection);
        if (!isBinded) {
            LogUtil.info(TAG, "NLPAPILocalService is not bound.");
        } else {
            // SUCCESS
            return true;
        }
        return false;
    }

    /**
     * Log helper that lists client hash codes: two clients give a string like "[12345, 678]", and
     * an empty list gives an empty string.
     */
    private String getStringOfConnectedClientList(){
        if(connectedClientList.isEmpty()){
            return EMPTY_STRING;
        }
        return connectedClientList
                .stream()
                .map(client -> client.hashCode())
                .collect(Collectors.toList())
                .toString();
    }

    /**
     * Reference-counted teardown: removing a client unbinds only when no other client remains. A
     * null client is ignored.
     */
    public void disconnectService(NluAnalyzerServiceClient nluClient) {

        if (nluClient == null) {
            return;
        }

        LogUtil.info(TAG, String.format(Locale.ENGLISH, "try to disconnect service, " +
                "and current connectStatus is %s, nluClient is %s.", hasConnected(), nluClient.hashCode()));
        bindWriteLock.lock();
        try{
            if(connectedClientList.contains(nluClient)){
                connectedClientList.remove(nluClient);
            }

            if(!connectedClientList.isEmpty()){
                LogUtil.info(TAG, String.format(Locale.ENGLISH, "still have %s client, " +
                        "can not disconnect, connectedClientList are %s.", connectedClientList.size(), getStringOfConnectedClientList()));
                return;
            }else{
                LogUtil.info(TAG, String.format(Locale.ENGLISH, "no client is using, now begin to disconnect service."));
            }

            if (context != null) {
                // Unbinding happens whatever the status, so a pending or dead binding is also
                // released; an unregistered connection is ignored.
                try {
                    context.unbindService(mConnection);
                } catch (NoSuchElementException | NullPointerException | IllegalArgumentException e) {
                    LogUtil.warning(TAG, String.format(Locale.ENGLISH, "unlink death error."));
                }
            }

            // unbindService does not trigger onServiceDisconnected, so the status and api are
            // reset here directly and clients get no callback.
            updateBindStatus(ConnectionStatus.NOT_CONNECT);
            nluServiceApi = null;
            LogUtil.info(TAG, String.format(Locale.ENGLISH,
                    "unbind nluService success,caller pkg is %s.", getCallingPkgFromContext()));
        } finally {
            bindWriteLock.unlock();
        }

    }

}
