/*
 * Binds to a content service in another component and keeps its AIDL proxy for callers.
 * connectRemoteContentService calls bindService, then blocks on a Waiter that the connection
 * callback signals once the proxy is stored. The death recipient and disconnected() both clear the
 * shared volatile proxy, so the next connect call binds again. isContentServiceConnected and
 * getContentServiceCall only read that proxy, which can become null at any moment after a binder
 * death.
 */
package com.hihonor.searchservice.server.controller.contentserviceconnection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.IContentServiceCall;
import com.hihonor.searchservice.tools.Waiter;

import java.util.NoSuchElementException;

/**
 * class ContentServiceConnectManager.
 *
 */
public class ContentServiceConnectManager {
    private static final String REMOTE_CONTENT_SERVICE_CLASS_NAME =
            "com.hihonor.searchservice.server.internal.contentservice.service.ContentService";
    private static final String REMOTE_SEARCH_SERVICE_PKG_NAME = "com.hihonor.searchservice";
    private static final String TAG = "ContentServiceConnectManager";

    /**
     * The time to wait for remote service to connect.
     */
    private static final long TIME_WAIT_FOR_SERVICE_CONNECT = 250;

    /**
     * 定义连接最大尝试次数为3次.
     */
    private static final int MAX_CONNECTION_TIMES = 3;

    /**
     * Guards creation of the shared instance in getInstance; it is separate from the per-instance
     * lock used by the death recipient.
     */
    private static final Object LOCK = new Object();
    private static ContentServiceConnectManager instance;

    private final Object lock = new Object();
    private volatile Waiter waiter;
    private volatile IContentServiceCall contentServiceCall;
    private Context context;
    private RemoteContentServiceConnection remoteContentServiceConnection;
    /**
     * When the binder dies, this unlinks itself and clears the proxy under lock, so later calls
     * see the service as disconnected and connectRemoteContentService rebinds.
     * NoSuchElementException is caught because unlinkToDeath throws it when the recipient was
     * never linked.
     */
    private volatile IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (lock) {
                if (contentServiceCall != null) {
                    DSLog.et(TAG, "binder died, unlinkToDeath");
                    try {
                        contentServiceCall.asBinder()
                            .unlinkToDeath(deathRecipient, 0);
                    } catch (NoSuchElementException e) {
                        DSLog.et(TAG, "deathRecipient has not been registered, don't unregister it.");
                    }
                    contentServiceCall = null;
                }
            }
        }
    };

    private class RemoteContentServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service != null) {
                DSLog.it(TAG, "remote content service connected");
                // The proxy is stored before the waiter is signalled, so a thread woken in
                // connectRemoteContentService already finds it non-null.
                contentServiceCall = IContentServiceCall.Stub.asInterface(service);
                try {
                    // If linkToDeath fails, the proxy is still kept, but the death recipient will
                    // not clear it when the remote process dies.
                    contentServiceCall.asBinder()
                        .linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    DSLog.et(TAG, "linkToDeath RemoteException: " + e.getMessage());
                }
                // Reads the volatile field once into a local, so a concurrent reassignment of
                // waiter cannot change which object is signalled between the null check and the
                // call.
                Waiter connectWaiter = waiter;
                if (connectWaiter != null) {
                    connectWaiter.signal();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only logs; the proxy is left in place and is cleared by the death recipient or by
            // disconnected().
            DSLog.et(TAG, "onServiceDisconnected remote search service disconnected unexpectedly.");
        }
    }

    public ContentServiceConnectManager(Context context) {
        this.context = context;
        remoteContentServiceConnection = new RemoteContentServiceConnection();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ContentServiceConnectManager getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ContentServiceConnectManager(context);
            }
            return instance;
        }
    }

    /**
     * connect remote content service.
     *
     * @return service is connect
     */
    public boolean connectRemoteContentService() {
        // Returns at once when a proxy is already held, without binding again.
        if (contentServiceCall != null) {
            return true;
        }

        // A fresh Waiter is made for each attempt sequence; onServiceConnected signals it.
        waiter = new Waiter();
        int tryTimes = MAX_CONNECTION_TIMES;
        // Runs up to MAX_CONNECTION_TIMES (3) rounds. A false bindService result skips the wait
        // and moves straight to the next round, while a true one waits up to
        // TIME_WAIT_FOR_SERVICE_CONNECT (250) for the signal. For example, three successful binds
        // with no callback wait three times before giving up.
        while (tryTimes-- > 0) {
            if (contentServiceCall != null) {
                return true;
            }
            Intent intent = new Intent();
            intent.setClassName(REMOTE_SEARCH_SERVICE_PKG_NAME, REMOTE_CONTENT_SERVICE_CLASS_NAME);
            boolean connectRemoteService = context.bindService(intent, remoteContentServiceConnection,
                    Context.BIND_AUTO_CREATE);
            if (connectRemoteService && waiter.await(TIME_WAIT_FOR_SERVICE_CONNECT)) {
                return true;
            }
        }
        DSLog.et(TAG, "can not connect to remote search service.");
        return false;
    }

    /**
     * content service is connected.
     *
     * @return service is connect
     */
    public boolean isContentServiceConnected() {
        return contentServiceCall != null;
    }

    public void disconnected() {
        if (contentServiceCall != null) {
            try {
                // unlinkToDeath runs before unbindService. If either throws, the rest of the try
                // block is skipped, but the proxy is still cleared below.
                boolean result = contentServiceCall.asBinder().unlinkToDeath(deathRecipient, 0);
                context.unbindService(remoteContentServiceConnection);
                DSLog.it(TAG, "unlinkToDeath(deathRecipient, 0) " + result + " unbindService");
            } catch (IllegalArgumentException | NoSuchElementException e) {
                DSLog.et(TAG, "service not registered");
            }
            contentServiceCall = null;
        } else {
            DSLog.it(TAG, "contentServiceCall is null, need not disconnected");
        }
    }

    /**
     * get ContentServiceCall.
     *
     * @return content service call
     */
    public IContentServiceCall getContentServiceCall() {
        return contentServiceCall;
    }

}
