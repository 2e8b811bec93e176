/*
 * Delivers a bulk event list to a remote bound service over its AIDL interface and reports the
 * outcome through a caller callback. sendEvents first cancels any pending release, then
 * makeService either reuses the cached binder or calls connectService, which binds and blocks for
 * up to three seconds waiting for onServiceConnected. After each send, invalidServiceLater
 * schedules an unbind thirty seconds later on a dedicated handler thread, so back-to-back sends
 * share one binding. The binder, the connection and the pending-release flag are shared by the
 * synchronized send path, the binding callbacks and the delayed release task.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.bulkevent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.EventReceiveResult;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.EventReceiveResultEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardBulkEventList;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.service.IDataPlatformEventReceiveCallback;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.service.IDataPlatformEventReceiveService;
import com.hihonor.intellianalytics.dataanalysis.handler.AbstractHandlerInstance;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BulkEventClient {
    private static final String TAG = "EventClient";

    private static final String AWARENESS_PKG = "com.hihonor.awareness";

    private static final String CLS_NAME = "com.hihonor.awareness.dataplatform.service.DataPlatformEventReceiveService";

    /**
     * Idle time after the latest send before the binding is released; each send cancels and
     * reschedules it, so sends at 0 s and 20 s unbind at about 50 s.
     */
    private static final long BIND_CONNECTION_RELEASE_DELAY_MS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Upper bound on how long connectService blocks the caller waiting for onServiceConnected
     * after bindService returns true.
     */
    private static final long BIND_WAITE_TIME_MS = TimeUnit.SECONDS.toMillis(3);

    /**
     * Cached binder proxy, set by onServiceConnected and cleared on disconnect or by the release
     * task; null means the next send must bind again.
     */
    private IDataPlatformEventReceiveService dataPlatformService;

    /**
     * Current binding, kept so it can be unbound before a rebind and by the delayed release.
     */
    private ServiceConnection serviceConnection;

    private final ClientHandlerUtil clientHandlerUtil = new ClientHandlerUtil();

    /**
     * True while a release task is queued, so retainServiceImmediately only removes messages when
     * one is pending.
     */
    private boolean haveInvalidServiceTask;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static BulkEventClient client;

    /**
     * Code assumed when the service replies with a null result.
     */
    private static final int INVALID_VALUE = -1;

    private BulkEventClient() {

    }

    /**
     * 获取客户端对象实例.
     *
     * @return 客户端实例
     */
    public static BulkEventClient getInstance() {
        // The second null check inside the lock stops two racing threads from each creating an
        // instance.
        if (client == null) {
            synchronized (BulkEventClient.class) {
                if (client == null) {
                    client = new BulkEventClient();
                }
            }
        }
        return client;
    }

    /**
     * 上报事件列表.
     *
     * @param context                上下文
     * @param eventList              上报数据结构体
     * @param eventReportCallBack 回调
     */
    public synchronized void sendEvents(Context context, StandardBulkEventList eventList,
                                 IBulkEventReportCallback eventReportCallBack) {
        // Cancel a queued release first so it cannot unbind while this send is using the binder.
        retainServiceImmediately();
        IDataPlatformEventReceiveService eventReceiveService = makeService(context);
        // Reached when the context is null, the bind fails, or the bind times out; the callback
        // still fires once with SERVICE_CONNECT_FAIL.
        if (eventReceiveService == null) {
            RunLog.e(TAG, "connect fail.");
            eventReportCallBack.onStatus(EventReceiveResultEnum.SERVICE_CONNECT_FAIL);
        } else {
            try {
                // The callback fires when the service invokes onResponse on this stub, which may
                // happen on a binder thread rather than the caller's.
                eventReceiveService.sendEvents(eventList, new IDataPlatformEventReceiveCallback.Stub() {
                    @Override
                    public void onResponse(EventReceiveResult eventReceiveResult) {
                        // A null reply yields code -1 and an empty message, then goes through the
                        // same SUCCESS comparison as any other code.
                        int resultCode = Optional.ofNullable(eventReceiveResult)
                                .map(EventReceiveResult::getCode).orElse(INVALID_VALUE);
                        String resultMessage = Optional.ofNullable(eventReceiveResult)
                                .map(EventReceiveResult::getMessage).orElse("");
                        RunLog.i(TAG, "event receive result code is : "
                                + resultCode + " , message is " + resultMessage);
                        if (resultCode == EventReceiveResultEnum.SUCCESS.getCode()) {
                            eventReportCallBack.onStatus(EventReceiveResultEnum.SUCCESS);
                        } else {
                            eventReportCallBack.onStatus(EventReceiveResultEnum.FAIL);
                        }
                    }
                });
            } catch (RemoteException e) {
                // The cached binder is kept here, so the next send reuses it until
                // onServiceDisconnected or the release task clears it.
                RunLog.e(TAG, "connect remoteException.");
                eventReportCallBack.onStatus(EventReceiveResultEnum.FAIL);
            }
        }
        // Runs on every path, including a failed connect, so any binding made here is released
        // once sends stop for thirty seconds.
        invalidServiceLater(context);
    }

    private void retainServiceImmediately() {
        if (haveInvalidServiceTask) {
            RunLog.d(TAG, "retain service");
            clientHandlerUtil.removeMsg();
        }
    }

    /**
     * Binds only when no binder is cached, and returns null when binding fails or times out.
     */
    private IDataPlatformEventReceiveService makeService(Context context) {
        if (dataPlatformService == null) {
            connectService(context);
        }
        return dataPlatformService;
    }

    private void connectService(Context context) {
        if (context == null) {
            RunLog.e(TAG, "connect: Context is null.");
            return;
        }
        // A leftover connection, for example after onServiceDisconnected, is unbound first so the
        // old binding is not kept alongside the new one.
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                RunLog.e(TAG, "IllegalArgumentException in unbindService.");
            }
            serviceConnection = null;
        }
        // Counted down by onServiceConnected, which lets this thread block until the binder
        // arrives.
        CountDownLatch latch = new CountDownLatch(1);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                RunLog.i(TAG, "onServiceConnected.");
                dataPlatformService = IDataPlatformEventReceiveService.Stub.asInterface(service);
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                RunLog.i(TAG, "onServiceDisconnected.");
                // Clearing the binder makes the next makeService rebind; the connection stays set
                // and is unbound at that rebind.
                dataPlatformService = null;
            }
        };

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AWARENESS_PKG, CLS_NAME));
        boolean isBindResult = false;
        try {
            // BIND_AUTO_CREATE starts the service if needed; a false result or a SecurityException
            // leaves dataPlatformService null.
            isBindResult = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            RunLog.e(TAG, "connectService: bindService fail, error is " + e.getMessage());
        }
        if (isBindResult) {
            // wait for onServiceConnected, at most BIND_WAITE_TIME_MS
            try {
                // await returns false on timeout; the binder can still arrive later through the
                // registered connection and be picked up by the next send.
                isBindResult = latch.await(BIND_WAITE_TIME_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                RunLog.e(TAG, "Error occurred while waiting bind result, err is " + e.getMessage());
            }
            if (isBindResult) {
                RunLog.i(TAG, "connect service success.");
            } else {
                RunLog.e(TAG, "failed to connect service, bind timeout.");
            }
        } else {
            RunLog.e(TAG, "failed to bindService");
        }
    }

    private void invalidServiceLater(Context context) {
        RunLog.d(TAG, "will invalid service later");
        // Captures this send's context for the later unbind; the task runs on the
        // ClientHandlerUtil thread.
        Runnable invalidAction = () -> {
            if (serviceConnection != null) {
                try {
                    RunLog.d(TAG, "disconnect service start.");
                    context.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    RunLog.e(TAG, "IllegalArgumentException in unbindService.");
                } finally {
                    // Reset in finally so that even a failed unbind forces a fresh bind next time
                    // and marks no release as pending.
                    serviceConnection = null;
                    dataPlatformService = null;
                    haveInvalidServiceTask = false;
                }
            }
        };
        // Set before posting so the next send knows there is a task to cancel.
        haveInvalidServiceTask = true;
        clientHandlerUtil.sendMsgDelay(invalidAction, BIND_CONNECTION_RELEASE_DELAY_MS);
    }

    /**
     * Handler-thread wrapper that runs the delayed release; removeMsg and sendMsgDelay come from
     * AbstractHandlerInstance.
     */
    static class ClientHandlerUtil extends AbstractHandlerInstance {

        @Override
        protected String getHandlerThreadName() {
            return "ClientHandlerUtil";
        }
    }
}
