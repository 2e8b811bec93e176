/*
 * Binds to a remote vision engine service, obtains a per-engine binder from it and drives that
 * engine through prepare, process, cancel and release calls on behalf of subclasses. Open, process
 * and ability queries reset a keep-alive timer and then check through isAliveByRetry that both the
 * service binder and the engine binder are alive, rebinding and re-fetching the engine when they
 * are not. The service and engine references are shared with the ServiceConnection and death
 * callbacks and are guarded by a read-write lock. A latch lets the binding thread wait briefly for
 * onServiceConnected. Every request sent to the engine is merged with a base bundle carrying
 * client identity, a death-watch binder, caller extras and diagnostics ids, and the keep-alive
 * timer is built to call close when it runs out.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.IPluginService;
import com.hihonor.mcs.intelligence.visionkit.IVisionPluginSearchCallback;
import com.hihonor.mcs.intelligence.visionkit.IVisionPluginUpdateCallback;
import com.hihonor.mcs.intelligence.visionkit.IVisionService;
import com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback;
import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;
import com.hihonor.mcs.intelligence.visionkit.data.ClientInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.dfx.DFXContext;
import com.hihonor.mcs.intelligence.visionkit.dfx.DFXLog;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * the client bind service, provide engine api to user.
 */
public abstract class VisionBinderClient {
    /**
     * Main Thread Error Message
     */
    protected static final String MAIN_THREAD_ERROR_MESSAGE = "don't call vision api in main thread";

    /**
     * Default bitmap scale ratio
     */
    protected static final double INITIAL_SCALE = 1.0;

    /**
     * Package of the remote service app; fetchServiceBinder joins it with serviceName to form the
     * explicit component to bind.
     */
    private static final String VISION_ENGINE_PKG_NAME = "com.hihonor.visionengine";

    /**
     * Upper bound applied by resetKeepAliveTime to the engine-reported keep-alive time, in the
     * same units the timer uses.
     */
    private static final int MAX_REMOTE_KEEP_ALIVE_TIME = 300000;

    /**
     * Milliseconds fetchServiceBinder waits on connectionWaiter for onServiceConnected; success is
     * then judged by whether serviceBinder was set.
     */
    private static final int WAITING_TIME_FOR_CONNECTION = 2000;

    /**
     * Only for these calling packages does process read a method name from the stack and add it to
     * the diagnostics context.
     */
    private static final List<String> DFX_WHITE_LIST = Arrays.asList(
            "com.hihonor.apetest",
            "com.hihonor.visiondemo");

    /**
     * Engine-specific interface obtained through getSplitBinderByEngineName; cleared on disconnect
     * and on close, so a null here makes isAliveByRetry rebind.
     */
    protected IVisionService mEngine;

    /**
     * Set in init to the application context, so the client does not hold an Activity.
     */
    protected Context appContext;

    /**
     * Shared parameters merged into every outgoing request; it also gathers the latest scale ratio
     * and diagnostics context, so later requests carry them too.
     */
    protected Bundle baseBundle = new Bundle();

    /**
     * Guards serviceBinder and mEngine between the binder threads that run the connection
     * callbacks and the caller threads; the liveness checks take the read lock.
     */
    private final ReadWriteLock serviceLock = new ReentrantReadWriteLock();

    /**
     * Service-level interface set by onServiceConnected; volatile so waiting threads see it after
     * the latch is released.
     */
    private volatile IPluginService serviceBinder;

    /**
     * True only after prepareEngine returned 0; isAliveByRetry clears it when the engine is found
     * dead, so the next open prepares again, and cancelEngine sends nothing while it is false.
     */
    private volatile boolean isPrepared;

    /**
     * Set only by the deprecated constructor; its methods run while the write lock is held.
     */
    private ConnCallBack mConnectionCallback;

    /**
     * Key passed to the service to pick which engine binder it returns.
     */
    private String engineName;

    /**
     * Service class resolved from the caller extras in init.
     */
    private String serviceName;

    /**
     * Process id, package name and business name, parcelled into baseBundle under client_info.
     */
    private ClientInfo clientInfo;

    /**
     * Diagnostics context tagged at each stage and attached to prepare, process and release
     * requests.
     */
    private DFXContext mDfxContext;

    /**
     * Caller-supplied id when one is given, otherwise a random UUID.
     */
    private String mDFXClientId;

    /**
     * Caller-supplied package when given, otherwise this app's package; also checked against
     * DFX_WHITE_LIST in process.
     */
    private String mDFXPackageName;

    /**
     * Created for each bind attempt and counted down by onServiceConnected; null whenever no bind
     * is waiting.
     */
    private volatile CountDownLatch connectionWaiter;

    /**
     * True from a successful bindService until disconnect or close; close unbinds only while it is
     * set.
     */
    private volatile boolean isBound;

    /**
     * Engine-reported process timeout; 0 means the caller's timeout is used.
     */
    private int remoteProcessWaitTime;

    /**
     * Engine-reported prepare timeout; 0 means the caller's timeout is used.
     */
    private int remotePrepareWaitTime;

    /**
     * Engine-reported keep-alive time; 0 leaves the timer unchanged.
     */
    private long remoteKeepAliveTime;

    /**
     * Built in init to run close(baseBundle) on expiry; reset by doKeepAlive.
     */
    private volatile KeepAliveTimer keepAliveTimer;

    /**
     * Receives bind results on a binder thread and publishes serviceBinder to callers waiting in
     * fetchServiceBinder.
     */
    private final ServiceConnection serviceConnector = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The death link is made before the binder is stored, so a service crash after this
            // point runs mDeathRecipient and closes the client.
            DFXLog.p(mDfxContext, DFXLog.Stage.PREPARE, DFXLog.Status.SVCCONN);
            VisionLog.info(getTag(), "Service Connected.");
            try {
                serviceLock.writeLock().lock();
                service.linkToDeath(mDeathRecipient, 0);
                serviceBinder = IPluginService.Stub.asInterface(service);
                if (mConnectionCallback != null) {
                    mConnectionCallback.onServiceConnect();
                }
            } catch (RemoteException e) {
                VisionLog.error(getTag(), "linkToDeath RemoteException: " + e.getMessage());
            } finally {
                serviceLock.writeLock().unlock();
                // Read into a local once because fetchServiceBinder may set the volatile field to
                // null at the same moment.
                CountDownLatch waiter = connectionWaiter;
                if (waiter != null) {
                    waiter.countDown();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            VisionLog.info(getTag(), "Service Disconnected.");
            serviceLock.writeLock().lock();
            try {
                // isPrepared is not touched here; the next isAliveByRetry finds mEngine null and
                // clears it.
                isBound = false;
                serviceBinder = null;
                mEngine = null;
                if (mConnectionCallback != null) {
                    mConnectionCallback.onServiceDisconnect();
                }
            } finally {
                serviceLock.writeLock().unlock();
            }
        }
    };

    /**
     * Runs on a binder thread when the service process dies and closes with a fresh bundle, so
     * baseBundle keys are merged into a throwaway bundle rather than a caller's.
     */
    private final IBinder.DeathRecipient mDeathRecipient = () -> {
        VisionLog.info(getTag(), "enter binderDied...");
        close(new Bundle());
    };

    /**
     * the binder from client registered to engine,
     * we can listen to the death of the client
     */
    private final IBinder clientBinder = new IVisionServiceCallback.Stub() {
        // Results sent to this stub are discarded; it is used only as a binder placed under
        // client_died_binder in baseBundle.
        @Override
        public void onResult(Bundle detectResult) {
        }
    };

    /**
     * the constructor of VisionBinderClient
     *
     * @param context              context
     * @param engineName           engineName
     * @param keepAliveTime        keepAliveTime
     * @param connectionCallback   connectionCallback
     * @param externalExtraBaseMap externalExtraBaseMap
     * @deprecated use the constructor without connectionCallback
     */
    @Deprecated
    protected VisionBinderClient(Context context, String engineName, int keepAliveTime,
                                 ConnCallBack connectionCallback, Map<Object, Object> externalExtraBaseMap) {
        VisionLog.info(getTag(), "api::get client");
        this.mConnectionCallback = connectionCallback;
        // The callback is stored before init so the object is complete before any connection event
        // could arrive.
        init(context, engineName, keepAliveTime, externalExtraBaseMap);
    }

    /**
     * the constructor of VisionBinderClient
     *
     * @param context       context
     * @param engineName    engineName
     * @param keepAliveTime keepAliveTime
     */
    protected VisionBinderClient(Context context, String engineName, int keepAliveTime,
                                 Map<Object, Object> externalExtraBaseMap) {
        // This constructor leaves mConnectionCallback null, so connection events are not
        // forwarded.
        init(context, engineName, keepAliveTime, externalExtraBaseMap);
    }

    private void init(Context context, String engineName, int keepAliveTime,
                      Map<Object, Object> externalExtraBaseMap) {
        // A non-Application context is swapped for its application context before being kept.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        this.appContext = context;
        this.engineName = engineName;
        // The businessName value must be a String or the cast throws; a null map gives an empty
        // business name.
        String businessName = externalExtraBaseMap != null
                ? (String) externalExtraBaseMap.getOrDefault("businessName", "") : "";
        this.clientInfo = new ClientInfo(android.os.Process.myPid(), appContext.getPackageName(), businessName);
        this.baseBundle.putParcelable("client_info", clientInfo);
        this.baseBundle.putBinder("client_died_binder", clientBinder);
        if (externalExtraBaseMap != null) {
            // Copied so later changes to the caller's map do not reach the bundle sent with each
            // request.
            final HashMap<Object, Object> extraBaseMapCopy = new HashMap<>(externalExtraBaseMap);
            this.baseBundle.putSerializable("base_extra_info_key", extraBaseMapCopy);
        }
        initDFXLog(externalExtraBaseMap);
        // The timer closes with baseBundle itself, so the release request on expiry carries
        // exactly the shared parameters.
        this.keepAliveTimer = new KeepAliveTimer(() -> close(baseBundle), keepAliveTime,
                clientInfo.getClientId());
        this.serviceName = ServiceManager.getServiceCls(externalExtraBaseMap);
    }

    /**
     * With a null map both values are empty, giving a random UUID client id and this app's package
     * name.
     */
    private void initDFXLog(Map<Object, Object> externalExtraBaseMap) {
        String mDFXClientIdOfApps = externalExtraBaseMap == null
                ? "" : (String) externalExtraBaseMap.get("dfx_client_id");
        String mDFXPackageNameOfApps = externalExtraBaseMap == null
                ? "" : (String) externalExtraBaseMap.get("dfx_package_name");
        if (TextUtils.isEmpty(mDFXClientIdOfApps)) {
            mDFXClientId = UUID.randomUUID().toString();
            mDfxContext = new DFXContext(mDFXClientId);
        } else {
            mDFXClientId = mDFXClientIdOfApps;
            mDfxContext = new DFXContext(mDFXClientIdOfApps);
        }
        if (TextUtils.isEmpty(mDFXPackageNameOfApps)) {
            mDFXPackageName = appContext.getPackageName();
        } else {
            mDFXPackageName = mDFXPackageNameOfApps;
        }
        // Stored in baseBundle so the engine receives the same ids on every request.
        baseBundle.putString("dfx_client_id", mDFXClientId);
        baseBundle.putString("dfx_package_name", mDFXPackageName);
    }

    /**
     * get engine ability from engine
     *
     * @return Bundle
     */
    protected Bundle getEngineAbility() {
        // Returns a bundle with resultCode 500 when the engine cannot be reached, and null when
        // the engine is missing or the remote call fails. getPluginSettingTime reads the 500
        // bundle as an ability with all wait times 0, and getTargetBitmap finds no size keys in it
        // and keeps the original size with ratio 1.0.
        this.doKeepAlive();
        if (!isAliveByRetry()) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", 500);
            return bundle;
        }
        try {
            if (mEngine != null) {
                return mEngine.getAbility();
            }
            VisionLog.error(getTag(), "engine is null when get ability");
        } catch (RemoteException e) {
            VisionLog.error(getTag(), "getAbility RemoteException, " + e.getMessage());
        }
        return null;
    }

    /**
     * open engine
     *
     * @param open       open params
     * @param waiteTime: timeout
     * @return int
     */
    protected synchronized int open(Bundle open, int waiteTime) {
        // Synchronized together with close, so an open and a close on this client never
        // interleave.
        VisionLog.info(getTag(), "api::open");
        mDfxContext.sdkUpdateDFXContext(getTag(), "prepare");
        DFXLog.p(mDfxContext, DFXLog.Stage.PREPARE, DFXLog.Status.E2ESTART);
        this.doKeepAlive();
        if (!isAliveByRetry()) {
            VisionLog.error(getTag(), "service is not alive.");
            return 500;
        }
        // A client already prepared returns 0 without preparing again; isPrepared is cleared by
        // isAliveByRetry if the engine died since.
        if (isPrepared) {
            return 0;
        }
        // Ability times are read before the prepare timeout is chosen, so an engine-reported
        // prepare_wait_time takes effect on this very open.
        getPluginSettingTime();
        this.resetKeepAliveTime();
        // Example: prepare_wait_time 0 with waiteTime 3000 waits 3000; prepare_wait_time 5000
        // waits 5000 whatever the caller passed.
        int remotePrePareWaiteTime = this.remotePrepareWaitTime != 0 ? this.remotePrepareWaitTime : waiteTime;
        VisionLog.debug(getTag(), String.format(Locale.ROOT,
                "api::open remotePrePareWaiteTime: %s", remotePrePareWaiteTime));

        int result = prepareEngine(open, remotePrePareWaiteTime);
        // A failed prepare releases and unbinds, so the next open starts with a fresh binding.
        if (result != 0) {
            VisionLog.error(getTag(), clientInfo.getClientId() + " open fail, then close.");
            close(baseBundle);
        }
        isPrepared = result == 0;
        return result;
    }

    /**
     * close client in client,
     * client class should override method to close more client resource
     *
     * @param close close params
     */
    protected synchronized void close(Bundle close) {
        VisionLog.info(getTag(), "api::close");
        mDfxContext.sdkUpdateDFXContext(getTag(), "release");
        DFXLog.p(mDfxContext, DFXLog.Stage.RELEASE, DFXLog.Status.E2ESTART);
        int releaseStatus = releaseEngine(close);
        // A release code of 0, including the case where the engine was already dead, stops the
        // keep-alive timer.
        if (releaseStatus == 0) {
            keepAliveTimer.cancel();
        }
        // Unbinding happens only while the binding is live; after a disconnect or death isBound or
        // the binder check is false and this block is skipped.
        if (appContext != null && isBound && isServiceBinderAlive()) {
            try {
                appContext.unbindService(serviceConnector);
            } catch (IllegalArgumentException e) {
                VisionLog.warn(getTag(), "already unbindService");
                // Either exception ends close here, leaving the references, isBound and the
                // end-stage log untouched.
                return;
            } catch (NoSuchElementException e) {
                VisionLog.warn(getTag(), "no such element exception unbindService");
                return;
            }
            // Done before serviceBinder is cleared because unlinkToDeath reads that field.
            unlinkToDeath();
            isBound = false;
            serviceLock.writeLock().lock();
            try {
                serviceBinder = null;
                mEngine = null;
            } finally {
                serviceLock.writeLock().unlock();
            }
            VisionLog.info(getTag(), "unbindService done");
        }
        DFXLog.p(mDfxContext, DFXLog.Stage.RELEASE, DFXLog.Status.E2EEND,
                String.valueOf(releaseStatus));
    }

    protected int cancel(Bundle params) {
        // No keep-alive reset or rebind happens here; cancelEngine returns 0 without a remote call
        // unless the engine is alive and prepared.
        return cancelEngine(params);
    }

    /**
     * process image without timeout
     *
     * @param params         process params
     * @param visionCallback algo process result callback
     */
    protected int processWithoutTimeout(Bundle params, IVisionResultCallback visionCallback) {
        // Returns as soon as the request is sent; results reach visionCallback later on a binder
        // thread.
        VisionLog.info(getTag(), "api::process");
        this.doKeepAlive();
        if (!isAliveByRetry()) {
            VisionLog.error(getTag(), "alive retry fail");
            return 500;
        }
        return processEngineWithoutTimeout(params, visionCallback);
    }

    /**
     * process image
     *
     * @param process process params
     * @return Bundle
     */
    protected Bundle process(Bundle process, int processWaiteTime) {
        VisionLog.info(getTag(), "api::process");
        String methodName = "";
        // The stack lookup costs time, so it is done only for the listed packages.
        if (!mDFXPackageName.isEmpty() && DFX_WHITE_LIST.contains(mDFXPackageName)) {
            try {
                // Takes a fixed frame of the current stack as the calling method's name; a shorter
                // stack leaves the name empty and the error is logged.
                StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
                methodName = ste.getMethodName();
            } catch (ArrayIndexOutOfBoundsException e) {
                VisionLog.error(getTag(), "can not get dfx method name");
            }
        }
        mDfxContext.sdkUpdateDFXContext(getTag(), "process(" + methodName + ")");
        DFXLog.p(mDfxContext, DFXLog.Stage.PROCESS, DFXLog.Status.E2ESTART);
        // A null or empty request returns resultCode 200 at once, without a keep-alive reset or
        // any service call.
        if (process == null || process.isEmpty()) {
            final Bundle emptyResult = new Bundle();
            emptyResult.putInt("resultCode", 200);
            return emptyResult;
        }
        this.doKeepAlive();
        if (!isAliveByRetry()) {
            VisionLog.error(getTag(), "alive retry fail when process.");
            final Bundle result = new Bundle();
            result.putInt("resultCode", 500);
            return result;
        }
        // Example: process_wait_time 0 with processWaiteTime 1500 waits 1500; a nonzero engine
        // value replaces the caller's timeout.
        processWaiteTime = remoteProcessWaitTime != 0 ? remoteProcessWaitTime : processWaiteTime;
        VisionLog.debug(getTag(), String.format(Locale.ROOT,
                "api::process remoteWaitTime: %s", processWaiteTime));
        return processEngine(process, processWaiteTime);
    }

    /**
     * search updatable plugin info.
     *
     * @param visionPlugin     target vision plugin
     * @param searchCallback   callback
     */
    public void searchVisionPluginUpdateAble(VisionPlugin visionPlugin,
                                             IVisionPluginSearchCallback searchCallback) {
        if (isMainThread()) {
            VisionLog.warn(getTag(), "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        try {
            // bindService is called again even when a binding exists; the method continues only if
            // serviceBinder is set afterwards.
            if (!fetchServiceBinder()) {
                VisionLog.error(getTag(), "search updateAble plugin for "
                        + visionPlugin.getPluginName() + " connect service failed");
                return;
            }
            serviceBinder.searchVisionPluginUpdateAble(
                    visionPlugin.getPluginName(), searchCallback);
            VisionLog.info(getTag(), String.format(
                    "successfully confirm search updateAble vision plugin for %s",
                    visionPlugin.getPluginName()));
        } catch (Exception e) {
            VisionLog.error(getTag(), "search updateAble plugin for "
                    + visionPlugin.getPluginName() + " remote exception " + e.getMessage());
        }
    }

    /**
     * update vision plugin
     *
     * @param visionPlugin   target vision plugin
     * @param updateCallback callback
     * @param isCoreUpdate   core update flag passed to the plugin service
     */
    public void updateVisionPlugin(VisionPlugin visionPlugin,
                                   IVisionPluginUpdateCallback updateCallback, boolean isCoreUpdate) {
        if (isMainThread()) {
            VisionLog.warn(getTag(), "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        try {
            if (!fetchServiceBinder()) {
                VisionLog.error(getTag(), "update plugins for "
                        + visionPlugin.getPluginName() + " connect service failed");
                return;
            }
            serviceBinder
                    .updateVisionPlugin(visionPlugin.getPluginName(), updateCallback, isCoreUpdate);
            VisionLog.info(getTag(),
                    String.format("successfully invoke update vision plugins for %s",
                            visionPlugin.getPluginName()));
        } catch (Exception e) {
            VisionLog.error(getTag(), "update vision plugin for "
                    + visionPlugin.getPluginName() + " remote exception " + e.getMessage());
        }
    }

    /**
     * Tries the cheapest step first: a live engine is kept, a live service only needs the engine
     * binder fetched, otherwise the service is bound before the engine is fetched.
     */
    private boolean fetchEngineInstance() {
        if (isEngineAlive()) {
            return true;
        }
        if (isServiceBinderAlive()) {
            return fetchBinderEngine();
        }
        return fetchServiceBinder() && fetchBinderEngine();
    }

    /**
     * Returns false when the call fails or the service has no binder for engineName, leaving
     * mEngine as it was.
     */
    private boolean fetchBinderEngine() {
        IBinder splitBinder = null;
        try {
            if (serviceBinder != null) {
                splitBinder = serviceBinder.getSplitBinderByEngineName(engineName);
            }
        } catch (RemoteException e) {
            VisionLog.error(getTag(), "RemoteException when get getSplitBinder, " + e.getMessage());
        }
        if (splitBinder != null) {
            mEngine = IVisionService.Stub.asInterface(splitBinder);
            return true;
        }
        return false;
    }

    protected abstract String getTag();

    /**
     * Restarts the countdown after which the timer closes the client; public so callers can extend
     * an idle session.
     */
    public void doKeepAlive() {
        keepAliveTimer.reset();
    }

    private void getPluginSettingTime() {
        // getEngineAbility also resets the timer and may rebind; missing keys read as 0, meaning
        // caller timeouts and the current keep-alive time stay in use.
        final Bundle engineAbility = getEngineAbility();
        if (engineAbility != null) {
            remoteProcessWaitTime = engineAbility.getInt("process_wait_time", 0);
            remotePrepareWaitTime = engineAbility.getInt("prepare_wait_time", 0);
            remoteKeepAliveTime = engineAbility.getLong("max_keep_alive_time", 0);
        }
    }

    /**
     * Only lengthens the keep-alive time, never shortens it. Example: an engine value of 600000 is
     * capped to 300000 and applied if the timer's current time is below that.
     */
    private void resetKeepAliveTime() {
        if (remoteKeepAliveTime == 0) {
            VisionLog.debug(getTag(), "plugin setting alive time is 0");
            return;
        }
        VisionLog.debug(getTag(), String.format(Locale.ROOT,
                "resetKeepAliveTime remoteKeepAliveTime: %s", remoteKeepAliveTime));
        long validKeepAliveTime = Math
                .min(remoteKeepAliveTime, MAX_REMOTE_KEEP_ALIVE_TIME);
        if (validKeepAliveTime > keepAliveTimer.getKeepAliveTime()) {
            keepAliveTimer.setKeepAliveTime(validKeepAliveTime);
            keepAliveTimer.reset();
        }
    }

    /**
     * check the engine is alive, if engine not alive, then try to fetch it again
     *
     * @return boolean, engine alive return true.
     */
    private boolean isAliveByRetry() {
        if (isEngineAlive()) {
            return true;
        }
        isPrepared = false;
        // engine died, then retry bind service
        if (!fetchEngineInstance()) {
            return false;
        }
        return mEngine != null;
    }

    /**
     * Requires both the service binder and the engine binder to be live, as the engine binder
     * comes from the service.
     */
    private boolean isEngineAlive() {
        try {
            serviceLock.readLock().lock();
            return mEngine != null
                    && mEngine.asBinder() != null
                    && (serviceBinder != null
                    && serviceBinder.asBinder() != null
                    && serviceBinder.asBinder().isBinderAlive())
                    && mEngine.asBinder().isBinderAlive();
        } finally {
            serviceLock.readLock().unlock();
        }
    }

    private boolean isServiceBinderAlive() {
        try {
            serviceLock.readLock().lock();
            return serviceBinder != null
                    && serviceBinder.asBinder() != null
                    && serviceBinder.asBinder().isBinderAlive();
        } finally {
            serviceLock.readLock().unlock();
        }
    }

    /**
     * Synchronized so concurrent callers do not replace each other's latch during a bind.
     */
    private synchronized boolean fetchServiceBinder() {
        if (appContext == null) {
            VisionLog.error(getTag(), "context and serviceConnectCallback should not be null.");
            return false;
        }
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(VISION_ENGINE_PKG_NAME, serviceName));
        serviceIntent.setPackage(appContext.getPackageName());
        // The latch is created before bindService so a connection that completes at once still
        // finds it to count down.
        connectionWaiter = new CountDownLatch(1);
        isBound = appContext.bindService(serviceIntent, serviceConnector, Context.BIND_AUTO_CREATE);
        if (!isBound) {
            VisionLog.error(getTag(), "bind service fail.");
            connectionWaiter = null;
            return false;
        }
        DFXLog.p(DFXLog.Stage.PREPARE, DFXLog.Status.SVCBIND);
        try {
            // The await result is ignored; a timeout and a completed connection are told apart by
            // serviceBinder below.
            connectionWaiter.await(WAITING_TIME_FOR_CONNECTION, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            VisionLog.error(getTag(),
                    "an interrupted exception occurred while waiting for service connection, "
                            + e.getMessage());
        }
        connectionWaiter = null;
        return serviceBinder != null;
    }

    /**
     * Called before serviceBinder is cleared; unlinkToDeath throws NoSuchElementException when the
     * recipient was not linked, which is only logged.
     */
    private void unlinkToDeath() {
        if (serviceBinder != null) {
            try {
                VisionLog.info(getTag(), "unlink to death");
                IBinder binder = serviceBinder.asBinder();
                if (binder != null) {
                    binder.unlinkToDeath(mDeathRecipient, 0);
                }
            } catch (NoSuchElementException e) {
                VisionLog.error(getTag(), "no such element");
            }
        }
    }

    /**
     * The one-element arrays let the binder-thread callback hand its code and latch back to this
     * waiting thread. The code starts at 101 and stays so if no answer arrives within
     * remoteWaitTime.
     */
    private int prepareEngine(Bundle params, int remoteWaitTime) {
        CountDownLatch[] prepareWaiter = {new CountDownLatch(1)};
        int[] prepareCode = {101};
        int keepRemoteWaitTime = 0;
        try {
            keepRemoteWaitTime = remoteWaitTime;
            // The current diagnostics context is put into baseBundle first, so the merge below
            // carries it; baseBundle keys overwrite the same keys in params.
            baseBundle.putParcelable("bundle_key_dfx_context", mDfxContext.toBundle());
            params.putAll(baseBundle);
            if (mEngine != null) {
                mEngine.prepare(params, new IVisionServiceCallback.Stub() {
                    @Override
                    public void onResult(Bundle result) {
                        if (result == null) {
                            VisionLog.error(getTag(), "client onResult bundle is null");
                        } else {
                            prepareCode[0] = result
                                    .getInt("resultCode", 101);
                        }
                        prepareWaiter[0].countDown();
                    }
                });
            } else {
                VisionLog.error(getTag(), "engine is null when prepare engine");
                // With no engine the wait time becomes 0, so the await returns at once and the
                // method returns 101.
                keepRemoteWaitTime = 0;
            }
        } catch (RemoteException e) {
            VisionLog.error(getTag(), "prepare RemoteException, " + e.getMessage());
            // Counting down here lets the await below return at once after a failed remote call.
            prepareWaiter[0].countDown();
        }
        try {
            // On timeout the failure is only logged; the returned code is 101 unless the callback
            // already wrote another.
            if (!prepareWaiter[0].await(keepRemoteWaitTime, TimeUnit.MILLISECONDS)) {
                VisionLog.error(getTag(), "prepareEngine await failed!");
            }
        } catch (InterruptedException e) {
            VisionLog.error(getTag(),
                    "an interrupted exception occurred while waiting for prepare, "
                            + e.getMessage());
        }
        DFXLog.p(mDfxContext, DFXLog.Stage.PREPARE, DFXLog.Status.E2EEND,
                String.valueOf(prepareCode[0]));
        return prepareCode[0];
    }

    /**
     * Same wait-for-callback pattern as prepareEngine, but hands back the engine's whole result
     * bundle; a null result or a timeout gives the default bundle with resultCode 101.
     */
    private Bundle processEngine(Bundle process, int waiteTime) {
        CountDownLatch[] processWaiter = {new CountDownLatch(1)};
        Bundle defaultBundle = new Bundle();
        defaultBundle.putInt("resultCode", 101);
        Bundle[] processResultBundle = {defaultBundle};
        try {
            baseBundle.putParcelable("bundle_key_dfx_context", mDfxContext.toBundle());
            process.putAll(baseBundle);
            if (mEngine != null) {
                mEngine.process(process, new IVisionServiceCallback.Stub() {
                    @Override
                    public void onResult(Bundle result) {
                        if (result != null) {
                            processResultBundle[0] = result;
                        }
                        processWaiter[0].countDown();
                    }
                });
            } else {
                VisionLog.error(getTag(), "engine is null when process engine");
                waiteTime = 0;
            }
        } catch (RemoteException e) {
            VisionLog.error(getTag(), "doProcess RemoteException, " + e.getMessage());
            processWaiter[0].countDown();
        }
        try {
            processWaiter[0].await(waiteTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            VisionLog.error(getTag(),
                    "an interrupted exception occurred while waiting for process, "
                            + e.getMessage());
        }
        // Sets this SDK's class loader so parcelable values in the result can be read by the
        // caller.
        processResultBundle[0].setClassLoader(getClass().getClassLoader());
        int processCode = processResultBundle[0].getInt("resultCode", 101);
        VisionLog.info(getTag(), "process result: " + processCode);
        DFXLog.p(mDfxContext, DFXLog.Stage.PROCESS, DFXLog.Status.E2EEND,
                String.valueOf(processCode));
        return processResultBundle[0];
    }

    private int processEngineWithoutTimeout(Bundle params, IVisionResultCallback visionCallback) {
        // Checks run in order: a missing callback returns 101 with nothing reported, a missing
        // engine reports and returns 500, a null request reports and returns 200.
        if (visionCallback == null) {
            VisionLog.error(getTag(), "visionCallback is null");
            return 101;
        }
        if (mEngine == null) {
            VisionLog.error(getTag(), "IVisionService is null");
            visionCallback.onError(500);
            return 500;
        }
        if (params == null) {
            VisionLog.error(getTag(), "params is null");
            visionCallback.onError(200);
            return 200;
        }
        try {
            params.putAll(baseBundle);
            if (mEngine != null) {
                // The callback routes resultCode 0 to onResult and any other code, including the
                // 101 default for a missing key, to onError.
                mEngine.process(params, new IVisionServiceCallback.Stub() {
                    @Override
                    public void onResult(Bundle result) {
                        if (result == null) {
                            visionCallback.onError(101);
                            VisionLog.error(getTag(), "bundle is null ");
                        } else {
                            int resultCode = result.getInt("resultCode", 101);
                            VisionLog.info(getTag(), "client doProcess result code " + resultCode);
                            if (resultCode == 0) {
                                visionCallback.onResult(result);
                            } else {
                                visionCallback.onError(resultCode);
                            }
                        }
                    }
                });
            } else {
                VisionLog.error(getTag(), "engine is null when process Engine WithoutTimeout");
                visionCallback.onError(500);
                return 500;
            }
        } catch (RemoteException e) {
            VisionLog.error(getTag(), "doProcess RemoteException, " + e.getMessage());
            visionCallback.onError(-1);
            return -1;
        }
        // 0 means only that the request was sent; the outcome comes later through visionCallback.
        return 0;
    }

    private int releaseEngine(Bundle params) {
        // Reporting 0 when the engine is already gone lets close stop the keep-alive timer.
        if (!isEngineAlive()) {
            VisionLog.info(getTag(), "no need to release");
            return 0;
        }
        int code = 101;
        try {
            baseBundle.putParcelable("bundle_key_dfx_context", mDfxContext.toBundle());
            params.putAll(baseBundle);
            if (mEngine != null) {
                code = mEngine.release(params);
            } else {
                VisionLog.error(getTag(), "engine is null when release");
            }
        } catch (RemoteException e) {
            VisionLog.error(getTag(), "release RemoteException, " + e.getMessage());
        }
        return code;
    }

    private int cancelEngine(Bundle params) {
        // Cancel only reaches a prepared, live engine; otherwise 0 is returned with no remote
        // call.
        if (isEngineAlive() && isPrepared) {
            int code = 101;
            try {
                params.putAll(baseBundle);
                if (mEngine != null) {
                    code = mEngine.cancel(params);
                } else {
                    VisionLog.error(getTag(), "engine is null when cancel");
                }
            } catch (RemoteException e) {
                VisionLog.error(getTag(), "cancel RemoteException, " + e.getMessage());
            }
            return code;
        }
        return 0;
    }

    /**
     * get bitmap from VisionImage
     *
     * @param visionImage visionImage
     * @return the bitmap processed from visionImage
     */
    protected Bitmap getTargetBitmap(VisionImage visionImage) {
        Bitmap originBitmap = visionImage.getBitmap();
        if (originBitmap == null) {
            VisionLog.error(getTag(), "get bitmap from VisionImage is null");
            return null;
        }
        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();
        if (originWidth <= 0 || originHeight <= 0) {
            VisionLog.error(getTag(), "get bitmap from VisionImage is invalid");
            return null;
        }

        Bundle ability = getEngineAbility();
        // A null or empty ability returns the original without touching the stored ratio, so a
        // ratio from an earlier image stays in baseBundle.
        if (ability == null || ability.isEmpty()) {
            return originBitmap;
        }

        int fixWidth = ability.getInt("fix_width", 0);
        int fixHeight = ability.getInt("fix_height", 0);
        if (fixWidth > 0 && fixHeight > 0) {
            // Example: a 1000x500 image with fix size 500x500 gives ratios 0.5 and 1.0, stores 0.5
            // and resizes to exactly 500x500, so the aspect ratio is not kept.
            double scaleRatio = Math
                    .min((double) fixWidth / originWidth, (double) fixHeight / originHeight);
            addScaleRatioToBaseBundle(scaleRatio);
            return getResizedBitmap(originBitmap, fixWidth, fixHeight);
        }

        int maxWidth = ability.getInt("max_width", 0);
        int maxHeight = ability.getInt("max_height", 0);
        if (maxWidth > 0 || maxHeight > 0) {
            // When only one limit is set, the other is 0, so the size test always passes. Example:
            // a 1000x800 image with only max_width 2000 gives ratios 2.0 and 1.0, hence 1.0 and a
            // resize to the same 1000x800.
            if (originWidth > maxWidth || originHeight > maxHeight) {
                // Example: 4000x3000 with max_width 2000 and max_height 0 gives ratios 0.5 and
                // 1.0, so the image becomes 2000x1500 and 0.5 is stored.
                double ratioWidth = maxWidth > 0 ? (double) maxWidth / originWidth : INITIAL_SCALE;
                double ratioHeight = maxHeight > 0 ? (double) maxHeight / originHeight : INITIAL_SCALE;
                double mRatio = Math.min(ratioWidth, ratioHeight);
                int resizeWidth = (int) (originBitmap.getWidth() * mRatio);
                // Truncation of a tiny ratio can reach 0, so each side is kept at least 1 pixel.
                if (resizeWidth <= 0) {
                    resizeWidth = 1;
                }
                int resizeHeight = (int) (originBitmap.getHeight() * mRatio);
                if (resizeHeight <= 0) {
                    resizeHeight = 1;
                }
                VisionLog.info(getTag(), "resizeWidth: " + resizeWidth + " ,resizeHeight: "
                        + resizeHeight);
                addScaleRatioToBaseBundle(mRatio);
                return getResizedBitmap(originBitmap, resizeWidth, resizeHeight);
            }
        }
        // Images within limits keep their size and store a ratio of 1.0.
        addScaleRatioToBaseBundle(Math.min(INITIAL_SCALE, INITIAL_SCALE));
        return originBitmap;
    }

    /**
     * resize bitmap by bundle result (opencv is default)
     *
     * @param originBitmap originBitmap
     * @param width        width
     * @param height       height
     * @return the bitmap ready to be processed
     */
    protected Bitmap getResizedBitmap(Bitmap originBitmap, int width, int height) {
        // Falls back to an ARGB_8888 resize when the OpenCV path returns null.
        Bitmap mBitmap = BitmapUtils.resizeByOpencv(originBitmap, width, height);
        if (mBitmap == null) {
            mBitmap = BitmapUtils
                    .resizeBitmap(originBitmap, width, height, Bitmap.Config.ARGB_8888);
        }
        return mBitmap;
    }

    /**
     * add scale ratio to base params
     *
     * @param ratio ratio between origin bitmap size and target bitmap size
     */
    private void addScaleRatioToBaseBundle(double ratio) {
        // Overwrites the previous ratio, so baseBundle always holds the ratio from the latest
        // getTargetBitmap that reached a size decision.
        baseBundle.putDouble("bitmap_scale_ratio", ratio);
    }

    protected static boolean isMainThread() {
        // Compares the current thread's id with the main looper's thread id.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }
}
