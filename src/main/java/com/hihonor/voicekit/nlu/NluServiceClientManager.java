/*
 * Keeps one process-wide binding to a remote NLU service and shares it among every client
 * registered through connectService. The first connectService call stores an application context,
 * picks an engine type and calls bindService; while that bind is pending or connected, later
 * clients are only added to the list. When the binder arrives, a single-thread executor turns it
 * into one of two INLUService proxies according to the engine type, publishes it, marks the status
 * connected and calls each client's callback, then may send an INIT_SOURCE request.
 * disconnectService unbinds only once the last client is removed, and the write lock guards the
 * client list and status.
 */
package com.hihonor.voicekit.nlu;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.central.ICoreService;
import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.nlu.service.INLUService;
import com.hihonor.voicekit.nlu.utils.util.PluginDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

class NluServiceClientManager {
    /**
     * Fallback package name reported by getCallingPkgFromContext while no context has been stored.
     */
    private static final String UNKNOW_PKG = "UNKNOW_PKG";

    /**
     * Eagerly created singleton; the private constructor means getInstance is the only way to
     * reach it.
     */
    private static final NluServiceClientManager NLU_LOCAL_SERVICE = new NluServiceClientManager();

    private static final String TAG = NluServiceClientManager.class.getSimpleName();

    private static final long SLEEP_TIME = 500;

    /**
     * A methodName equal to this value suppresses the INIT_SOURCE call after connecting.
     */
    private static final String COMMON = "common";

    private static final int CONNECT_SUCCESS = 0;

    private static final int CONNECT_FAIL = -1;

    /**
     * Clients to notify about connection changes; every access shown happens while bindWriteLock
     * is held, and addClientInstance keeps entries distinct by equals.
     */
    private final List<NluServiceClient> connectedClientList = new ArrayList<>();

    /**
     * Typed as IInterface because it holds one of two unrelated INLUService proxy types; callers
     * must use the getter that matches engineType, otherwise the cast throws ClassCastException.
     */
    private volatile IInterface nluServiceApi;

    private volatile ConnectionStatus myConnectionStatus = ConnectionStatus.NOT_CONNECT;

    /**
     * Set once bindService returns true and cleared just before unbindService, so one bind is
     * matched by at most one unbind.
     */
    private volatile boolean isServiceBound = false;

    /**
     * Chosen on the first bind attempt and never reset, so later binds reuse the same engine.
     */
    private NluConstants.EngineType engineType;

    /**
     * Always an application-level context, stored when a fresh bind starts and reused for
     * unbinding and package lookups.
     */
    private Context context = null;

    /**
     * Only the write lock is used; being reentrant, it can be taken again by updateBindStatus and
     * notifyNluServiceClient while connectService or updateBindSuccessInfo already hold it.
     */
    private final ReadWriteLock bindLock = new ReentrantReadWriteLock();

    private final Lock bindWriteLock = bindLock.writeLock();

    private static final int QUEUE_CAPACITY = 8;

    private String methodName = null;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            LogUtil.info(TAG, "enter onServiceConnected...");
            // The binder is unwrapped off the calling thread, on the single worker, so it is
            // ordered with disconnect handling; if eight tasks are already queued, execute throws
            // RejectedExecutionException.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    getNluServiceApiFromBinder(service);
                    // Only a method name other than empty or "common" triggers an init call.
                    // methodName holds whatever the most recent connectService call passed, not
                    // necessarily the caller that started this bind.
                    if (methodName == null || methodName.isEmpty()) {
                        LogUtil.debug(TAG, "methodName is empty");
                    } else if (COMMON.equals(methodName)) {
                        LogUtil.debug(TAG, "methodName is common");
                    } else {
                        // Extra parameters passed along with the INIT_SOURCE request.
                        HashMap<String, String> channelInfo = new HashMap<>();
                        channelInfo.put("nlu-sdk-version", "1.2.3");
                        final String callPkg = NluServiceClientManager.getInstance().getCallingPkgFromContext();
                        // The getter must match the proxy type stored by
                        // getNluServiceApiFromBinder; if unwrapping failed it returns null and
                        // executeNluService returns an empty string without calling out.
                        if (NluConstants.EngineType.VOICE_ENGINE.equals(engineType)) {
                            executeNluService(getVoiceNluServiceApi(), "INIT_SOURCE",
                                    methodName, callPkg, channelInfo);
                        } else {
                            executeNluService(getAiPluginNluServiceApi(), "INIT_SOURCE",
                                    methodName, callPkg, channelInfo);
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
            LogUtil.info(TAG, "onServiceDisconnected...");
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The status is reset before clients are told, so a client that reconnects
                    // from its callback takes the fresh-bind branch of connectService.
                    updateBindStatus(ConnectionStatus.NOT_CONNECT);
                    notifyDisconnectd();
                }
            });
        }
    };

    /**
     * One worker thread runs the connect and disconnect tasks in the order they were posted, with
     * at most eight waiting in the queue.
     */
    private final ExecutorService mExecutorService = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(QUEUE_CAPACITY));

    private NluServiceClientManager() {
    }

    /**
     * Unwraps the binder for the current engine type and either publishes the proxy or reports
     * NOT_CONNECT to the clients; the early return for a null engine type skips both, leaving the
     * status unchanged.
     */
    private void getNluServiceApiFromBinder(final IBinder service) {
        IInterface nluService = null;
        if (engineType == null) {
            LogUtil.error(TAG, "onServiceConnected:engineType is null");
            return;
        }

        try {
            LogUtil.info(TAG, "caller packageName is " + context.getPackageName());
            if (NluConstants.EngineType.VOICE_ENGINE.equals(engineType)) {
                nluService = getVoiceEngineNluService(service);
            } else {
                nluService = getAiPluginEngineNluService(service);
            }
        } catch (RemoteException e) {
            LogUtil.error(TAG, "onServiceConnected:Get NluService Failed");
        } finally {
            if (nluService != null) {
                LogUtil.info(TAG, String.format(Locale.ENGLISH, "bind nluService success,caller pkg is %s.",
                        getCallingPkgFromContext()));
                updateBindSuccessInfo(nluService);
            } else {
                LogUtil.error(TAG, "bind service failed, because daService is null.");
                updateBindStatus(ConnectionStatus.NOT_CONNECT);
                // Clients receive code 1 with the message NOT_CONNECT.
                notifyNluServiceClient();
            }
        }
    }

    /**
     * For the voice engine, asks the plugin service for the split binder registered under the name
     * nlu_binder and wraps it; a null at either step yields null.
     */
    private IInterface getVoiceEngineNluService(final IBinder service) throws RemoteException {
        IPluginService pluginService = IPluginService.Stub.asInterface(service);

        if (pluginService == null) {
            LogUtil.error(TAG, "onServiceConnected:Get PluginService Failed");
            return null;
        }

        IBinder remoteBinder = pluginService.getSplitBinderByEngineName("nlu_binder");
        if (remoteBinder == null) {
            LogUtil.error(TAG, "bind service failed, because remoteBinder is null.");
            return null;
        }
        return INLUService.Stub.asInterface(remoteBinder);
    }

    private IInterface getAiPluginEngineNluService(final IBinder service) throws RemoteException {
        com.hihonor.aipluginengine.pdk.pluginservice.IPluginService myPluginService
                = com.hihonor.aipluginengine.pdk.pluginservice.IPluginService.Stub.asInterface(service);
        if (myPluginService == null) {
            LogUtil.error(TAG, "onServiceConnected:Get PluginService Failed");
            return null;
        }

        IBinder remoteBinder;
        // When this app is itself the engine package, the NLU binder is obtained through the host
        // core service; otherwise it comes straight from the plugin service, both with the same
        // request code.
        if (context.getPackageName().equals(engineType.getPackageName())) {
            ICoreService coreService = ICoreService.Stub.asInterface(myPluginService.getHostBinder());
            if (coreService == null) {
                LogUtil.error(TAG, "onServiceConnected:Get coreService Failed");
                return null;
            }
            remoteBinder = coreService.getSplitBinder(197632);
        } else {
            remoteBinder = myPluginService.getSplitBinder(197632);
        }

        if (remoteBinder == null) {
            LogUtil.error(TAG, "bind service failed, because remoteBinder is null.");
            return null;
        }
        return com.hihonor.aipluginengine.nlu.service.INLUService.Stub.asInterface(remoteBinder);
    }

    /**
     * The proxy and the status change under one lock hold, so a connectService call sees both
     * together, and clients then receive code 0 with IS_CONNECTED.
     */
    private void updateBindSuccessInfo(final IInterface nluService) {
        bindWriteLock.lock();
        try {
            nluServiceApi = nluService;
            updateBindStatus(ConnectionStatus.IS_CONNECTED);
            notifyNluServiceClient();
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Returns the stored context's package, or UNKNOW_PKG before the first bind attempt.
     */
    public String getCallingPkgFromContext() {
        String callingPkg = UNKNOW_PKG;
        if (context != null) {
            callingPkg = context.getPackageName();
        }
        return callingPkg;
    }

    /**
     * getNluServiceApi
     *
     * @return INLUServiceApi
     * @deprecated This method is deprecated, please use {@link #getAiPluginNluServiceApi()}
     * or {@link #getVoiceNluServiceApi()}
     */
    @Deprecated
    public INLUService getNluServiceApi() {
        // Returns null when not connected; when the AI-plugin engine is active, the cast throws
        // ClassCastException.
        return (INLUService) nluServiceApi;
    }

    /**
     * getAiPluginNluServiceApi
     *
     * @return INLUServiceApi
     */
    public com.hihonor.aipluginengine.nlu.service.INLUService getAiPluginNluServiceApi() {
        return (com.hihonor.aipluginengine.nlu.service.INLUService) nluServiceApi;
    }

    /**
     * getVoiceNluServiceApi
     *
     * @return INLUServiceApi
     */
    public INLUService getVoiceNluServiceApi() {
        return (INLUService) nluServiceApi;
    }

    /**
     * Reports whatever status is current to every client, so the same method serves both the
     * success path and the failure paths.
     */
    private void notifyNluServiceClient() {
        bindWriteLock.lock();
        try {
            for (NluServiceClient tmpNluServiceClient : connectedClientList) {
                notifyServiceConnectStatus(tmpNluServiceClient.getServiceConnectCallback(), myConnectionStatus);
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Callable while the lock is already held, because the lock is reentrant.
     */
    private void updateBindStatus(final ConnectionStatus connectionStatus) {
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "begin to update connectionStatus to %s.",
                connectionStatus.getMessage()));
        bindWriteLock.lock();
        myConnectionStatus = connectionStatus;
        bindWriteLock.unlock();
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "success to update connectionStatus to %s.",
                connectionStatus.getMessage()));
    }

    /**
     * Clients with no callback are skipped; the rest get onServiceDisconnected, whose default body
     * does nothing.
     */
    private void notifyDisconnectd() {
        bindWriteLock.lock();
        try {
            for (NluServiceClient tmpNluServiceClient : connectedClientList) {
                NluServiceConnectCallback serviceConnectCallback = tmpNluServiceClient.getServiceConnectCallback();
                if (serviceConnectCallback == null) {
                    continue;
                }
                serviceConnectCallback.onServiceDisconnected();
            }
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * A client registered without a callback is simply not told.
     */
    private void notifyServiceConnectStatus(final NluServiceConnectCallback serviceConnectCallback,
                                            final ConnectionStatus connectionStatus) {
        if (serviceConnectCallback == null) {
            return;
        }
        serviceConnectCallback.onServiceConnect(connectionStatus.getCode(), connectionStatus.getMessage());
    }

    public static NluServiceClientManager getInstance() {
        return NLU_LOCAL_SERVICE;
    }

    public Context getContext() {
        return context;
    }

    public NluConstants.EngineType getEngineType() {
        return engineType;
    }

    /**
     * connectService
     *
     * @param nluClient       service callback
     * @param methodName      plugin method name
     * @param applicationContext application context
     * @return connect plugin success
     */
    public boolean connectService(final NluServiceClient nluClient, final String methodName,
                                  final Context applicationContext) {
        // Logs a status read before the lock is taken, so the logged value may differ from the one
        // the branches below act on.
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "try to connect service, and current connectStatus is %s, "
                + "nluClient is %s.", myConnectionStatus.getMessage(), nluClient.hashCode()));

        this.methodName = methodName;

        bindWriteLock.lock();
        try {
            // Connected: add the client and answer at once. Pending: add it, and it is notified
            // when the bind completes. Otherwise: start a fresh bind.
            if (myConnectionStatus == ConnectionStatus.IS_CONNECTED) {
                LogUtil.info(TAG, "current process is already connected to server, only need add client instance.");
                addClientInstance(nluClient);
                notifyServiceConnectStatus(nluClient.getServiceConnectCallback(), ConnectionStatus.IS_CONNECTED);
            } else if (myConnectionStatus == ConnectionStatus.BEGIN_CREATE_CONNECTION) {
                LogUtil.info(TAG, "current process is connecting to server, only need add client instance.");
                addClientInstance(nluClient);
            } else {
                // An Activity or Service context is swapped for its application context, so bind
                // and unbind use the same context.
                if (applicationContext instanceof Application) {
                    LogUtil.info(TAG, "input context is application context.");
                    context = applicationContext;
                } else {
                    LogUtil.info(TAG,
                            "input context is not application context, now using it's application context.");
                    context = applicationContext.getApplicationContext();
                }

                // Clients left over from an earlier connection are dropped here and receive no
                // further callbacks.
                clearClientInstance();
                updateBindStatus(ConnectionStatus.BEGIN_CREATE_CONNECTION);
                addClientInstance(nluClient);

                if (triggerBindService()) {
                    LogUtil.info(TAG, "success to trigger bind service.");
                    // True only means the bind request was accepted; the outcome arrives later
                    // through mConnection.
                    return true;
                } else {
                    LogUtil.error(TAG, "failed to trigger bind service.");
                    // The client added above is told NOT_CONNECT with code 1, and false is
                    // returned.
                    updateBindStatus(ConnectionStatus.NOT_CONNECT);
                    notifyNluServiceClient();
                }
                return false;
            }
        } finally {
            bindWriteLock.unlock();
        }
        // Reached by the connected and pending branches, which always report success.
        return true;
    }

    private void addClientInstance(final NluServiceClient nluServiceClient) {
        // Relies on NluServiceClient equality; a duplicate is only logged, so it is notified once.
        if (connectedClientList.contains(nluServiceClient)) {
            LogUtil.warning(TAG, String.format(Locale.ENGLISH, "current nluClient is already in connectedClientList,"
                    + " no need add again, nluClient is %s.", nluServiceClient.hashCode()));
        } else {
            connectedClientList.add(nluServiceClient);
        }
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "connectedClientList are %s.",
                getStringOfConnectedClientList()));
    }

    private void clearClientInstance() {
        connectedClientList.clear();
    }

    /**
     * bindService may throw SecurityException, which is turned into a false result so the caller
     * resets the status.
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
     * hasConnected
     *
     * @return connectStatus
     */
    public boolean hasConnected() {
        return myConnectionStatus == ConnectionStatus.IS_CONNECTED;
    }

    private boolean startBindService() {
        if (context == null) {
            LogUtil.error(TAG, "local service not init.");
            return false;
        }

        if (engineType == null) {
            // Picks the first EngineType, in declaration order, whose package has an nlu plugin
            // according to PluginDataUtil, and falls back to VOICE_ENGINE when none is found.
            engineType = Arrays.stream(NluConstants.EngineType.values())
                    .filter(enginType -> PluginDataUtil.isPluginExist(
                            context, enginType.getPackageName(), "nlu"))
                    .findFirst()
                    .orElse(NluConstants.EngineType.VOICE_ENGINE);
        }
        LogUtil.info(TAG, "enginType is " + engineType.getType());

        ComponentName componentName = new ComponentName(engineType.getPackageName(),
                engineType.getServiceName());
        Intent bindIntent = new Intent();
        bindIntent.setComponent(componentName);

        // BIND_AUTO_CREATE starts the service if it is not running; a false result means no
        // connection callback will arrive.
        boolean nluBindSuccess = context.bindService(bindIntent, mConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        if (nluBindSuccess) {
            isServiceBound = true;
            return true;
        }

        LogUtil.info(TAG, "NLPAPILocalService is not bound.");
        return false;
    }

    /**
     * executeNluService
     *
     * @param nluServiceApi nluServiceApi
     * @param serviceName   serviceName
     * @param jsonText      input
     * @param callingPkg    calling package name
     * @param extendParams  extend params
     * @return executeResult
     */
    public String executeNluService(final INLUService nluServiceApi, final String serviceName,
                                    final String jsonText, final String callingPkg, final Map<?, ?> extendParams) {
        // A null proxy, meaning not connected or the wrong engine, yields an empty string, just as
        // a RemoteException does below.
        if (nluServiceApi == null) {
            return "";
        }

        String result = "";
        try {
            result = nluServiceApi.executeNluService(serviceName, jsonText, callingPkg, extendParams);

        } catch (RemoteException e) {
            LogUtil.error(TAG, "executeNluService error: " + e);
        } finally {
            LogUtil.info(TAG, String.format(Locale.ENGLISH, "VoiceEngine executeNluService end, serviceName is %s.",
                    serviceName));
        }
        return result;
    }

    /**
     * executeNluService
     *
     * @param nluServiceApi nluServiceApi
     * @param serviceName   serviceName
     * @param jsonText      input
     * @param callingPkg    calling package name
     * @param extendParams  extend params
     * @return executeResult
     */
    public String executeNluService(final com.hihonor.aipluginengine.nlu.service.INLUService nluServiceApi,
                                    final String serviceName, final String jsonText, final String callingPkg,
                                    final Map<?, ?> extendParams) {
        // Same contract as the voice-engine overload, applied to the AI-plugin proxy type.
        if (nluServiceApi == null) {
            return "";
        }

        String result = "";
        try {
            result = nluServiceApi.executeNluService(serviceName, jsonText, callingPkg, extendParams);

        } catch (RemoteException e) {
            LogUtil.error(TAG, "executeNluService error: " + e);
        } finally {
            LogUtil.info(TAG, String.format(Locale.ENGLISH,
                    "AiPluginEngine executeNluService end, serviceName is %s.",
                    serviceName));
        }
        return result;
    }

    /**
     * Formats the clients' hash codes for logging, for example "[12, 34]" for two clients, or an
     * empty string for none.
     */
    private String getStringOfConnectedClientList() {
        String stringOfConnectedClientList = "";
        if (connectedClientList.isEmpty()) {
            return stringOfConnectedClientList;
        }
        stringOfConnectedClientList =
                connectedClientList.stream().map(client -> client.hashCode())
                        .collect(Collectors.toList()).toString();
        return stringOfConnectedClientList;
    }

    /**
     * disconnectService
     *
     * @param nluClient disconnect
     */
    public void disconnectService(final NluServiceClient nluClient) {
        // A null client is ignored without taking the lock.
        if (nluClient == null) {
            return;
        }

        LogUtil.info(TAG, String.format(Locale.ENGLISH,
                "try to disconnect service, and current connectStatus is %s, nluClient is %s.",
                hasConnected(), nluClient.hashCode()));

        bindWriteLock.lock();
        try {
            if (connectedClientList.contains(nluClient)) {
                connectedClientList.remove(nluClient);
            }

            // The binding stays alive while any other client is still registered.
            if (!connectedClientList.isEmpty()) {
                LogUtil.info(TAG, String.format(Locale.ENGLISH,
                        "still have %s client, can not disconnect, connectedClientList are %s.",
                        connectedClientList.size(), getStringOfConnectedClientList()));
                return;
            }

            LogUtil.info(TAG, String.format(Locale.ENGLISH, "no client is using, now begin to disconnect service."));

            // Unbinding happens whenever a bind was made, including one still pending or one whose
            // service reported disconnection.
            if (context != null && isServiceBound) {
                isServiceBound = false;
                try {
                    // Exceptions raised by unbindService are logged and swallowed, so the status
                    // and proxy reset below still happens.
                    context.unbindService(mConnection);
                } catch (NoSuchElementException | NullPointerException e) {
                    LogUtil.warning(TAG, String.format(Locale.ENGLISH, "unlink death error."));
                }
            }

            updateBindStatus(ConnectionStatus.NOT_CONNECT);

            // With the proxy cleared, the getters return null and executeNluService returns an
            // empty string until the next connection.
            nluServiceApi = null;

            LogUtil.info(TAG, String.format(Locale.ENGLISH, "unbind nluService success,caller pkg is %s.",
                    getCallingPkgFromContext()));
        } finally {
            bindWriteLock.unlock();
        }
    }

    /**
     * Connection states; the numeric code and message are what onServiceConnect receives, for
     * example 0 and IS_CONNECTED on success.
     */
    enum ConnectionStatus {
        IS_CONNECTED(0, "IS_CONNECTED"),
        NOT_CONNECT(1, "NOT_CONNECT"),
        BEGIN_CREATE_CONNECTION(2, "BEGIN_CREATE_CONNECTION"),
        SERVER_IS_DEAD(3, "SERVER_IS_DEAD");

        private int code;
        private String message;

        /**
         * @param code    code
         * @param message message
         */
        ConnectionStatus(final int code, final String message) {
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
