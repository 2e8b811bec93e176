/*
 * Binds to the remote search service and exposes its notify interface once the binding delivers a
 * binder. connect opens a RemoteServiceConnection and waits on a Waiter that onConnect signals.
 * The isConnected flag is set in onConnect and cleared by onDisconnect, closeConnection, or the
 * binder-death callback.
 */
package com.hihonor.systemserver.searchservice.connect;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.searchservice.INotifyService;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.Waiter;

/**
 * 通知连接器
 */
public class NotifyServiceConnector implements IServiceConnector {
    private static final String TAG = "NotifyServiceConnector";

    private static final String SEARCH_SERVICE_ACTION =
            "com.hihonor.nb.searchmanager.service.SearchService.START_NOTIFY";

    private static final String PKG_NAME = "com.hihonor.searchservice";

    private static final String CLASS_NAME = "com.hihonor.searchservice.server.SearchService";

    private final Context mContext;

    private INotifyService notifyService;

    private Waiter waiter;

    private RemoteServiceConnection remoteServiceConnection;

    private boolean isConnected;

    // 死亡回调
    private final IBinder.DeathRecipient mDeathRecipient = this::closeConnection;

    public NotifyServiceConnector(Context context) {
        mContext = context;
        waiter = new Waiter();
    }

    @Override
    public synchronized void closeConnection() {
        remoteServiceConnection.close();
        isConnected = false;
    }

    @Override
    public synchronized void connect() {
        DSLog.it(TAG, "start connect to searchservice");
        remoteServiceConnection = new RemoteServiceConnection(mContext,
                SEARCH_SERVICE_ACTION,
                PKG_NAME, CLASS_NAME);
        // Up to three attempts, each waiting at most 5 seconds; the loop stops early once
        // onConnect has set isConnected.
        int retryCount = 3;
        // A new Waiter is created for each connect call; onConnect signals whichever Waiter is
        // current.
        waiter = new Waiter();
        while (retryCount-- > 0 && !isConnected) {
            if (remoteServiceConnection.open(new NotifyServiceConnector.ConnectListener() {
                @Override
                public void onConnect(IBinder binder) {
                    NotifyServiceConnector.this.onConnect(binder);
                }

                @Override
                public void onDisconnect() {
                    NotifyServiceConnector.this.onDisconnect();
                }
            }) && waiter.await(5 * 1000L)) {
                DSLog.dt(TAG, "await end");
                return;
            }
            // A failed attempt, whether open returned false or the wait timed out, is closed
            // before the next try.
            closeConnection();
        }
    }

    public void onConnect(IBinder service) {
        DSLog.it(TAG, "service connected");
        // A null binder sets no flag and sends no signal, so the pending wait in connect runs
        // until its timeout.
        if (service == null) {
            return;
        }
        notifyService = INotifyService.Stub.asInterface(service);
        isConnected = true;
        if (waiter != null) {
            waiter.signal();
        }
        try {
            // The death link is registered after the waiter has been released, so a failure here
            // is only logged and does not undo the connection.
            service.linkToDeath(mDeathRecipient, 0);
        } catch (RemoteException e) {
            DSLog.et(TAG, "linkToDeath error: %s", e.getMessage());
        }
    }

    public void onDisconnect() {
        DSLog.it(TAG, "service disconnected.");
        isConnected = false;
    }

    @Override
    public INotifyService getNotifyService() {
        return notifyService;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    interface ConnectListener {
        /**
         * 连接服务成功回调
         *
         * @param service 连接服务
         */
        void onConnect(IBinder service);

        /**
         * 连接服务断开回调
         */
        void onDisconnect();
    }

}
