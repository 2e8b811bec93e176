/*
 * Binds to a remote Android service named by an action, an explicit package and class, or both,
 * and relays connect and disconnect callbacks to one NotifyServiceConnector.ConnectListener. open
 * stores the listener and calls bindService. The system later delivers the binder through the
 * inner ServiceConnection, which saves it and passes it on. close unbinds and clears both the
 * binder and the listener. Every read and write of this shared state happens under LOCK.
 */
package com.hihonor.systemserver.searchservice.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.hihonor.searchservice.logger.DSLog;

import java.util.NoSuchElementException;

public class RemoteServiceConnection {
    private static final String TAG = "RemoteServiceConnection";

    /**
     * Guards binder and connectListener. The listener is also invoked while this lock is held, so
     * a listener that waits on another thread calling open or close would stall both.
     */
    private final Object LOCK = new Object();

    private final Context context;

    private final String serviceAction;

    private final String servicePackageName;

    private final String serviceClassName;

    private IBinder binder;

    private NotifyServiceConnector.ConnectListener connectListener;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DSLog.dt(TAG, "on service connected");
            synchronized (LOCK) {
                binder = service;
                // With no listener set, the binder is still recorded but nobody is told.
                if (connectListener != null) {
                    connectListener.onConnect(binder);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (LOCK) {
                // Notifying only when a binder was held means repeated disconnect callbacks, or
                // one after close cleared the binder, reach the listener at most once.
                if (binder != null) {
                    binder = null;
                    if (connectListener != null) {
                        connectListener.onDisconnect();
                    }
                }
            }
        }
    };

    public RemoteServiceConnection(Context context, String serviceAction) {
        this.context = context;
        this.serviceAction = serviceAction;
        this.servicePackageName = null;
        this.serviceClassName = null;
        this.binder = null;
    }

    public RemoteServiceConnection(Context context, String servicePackageName,
        String serviceClassName) {
        this.context = context;
        this.serviceAction = null;
        this.servicePackageName = servicePackageName;
        this.serviceClassName = serviceClassName;
        this.binder = null;
    }

    public RemoteServiceConnection(Context context, String serviceAction, String servicePackageName,
        String serviceClassName) {
        this.context = context;
        this.serviceAction = serviceAction;
        this.servicePackageName = servicePackageName;
        this.serviceClassName = serviceClassName;
        this.binder = null;
    }

    public boolean open(NotifyServiceConnector.ConnectListener connectListener) {
        synchronized (LOCK) {
            // The listener is stored before binding so that a connection callback arriving right
            // after bindService already finds it.
            this.connectListener = connectListener;
            Intent intent = createExplicitIntent(servicePackageName, serviceClassName, serviceAction);
            if (intent == null) {
                return false;
            }
            boolean result;
            try {
                // BIND_AUTO_CREATE starts the service if it is not running. A false result or a
                // SecurityException from a missing permission both end as false.
                result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                return false;
            }

            return result;
        }
    }

    public boolean close() {
        synchronized (LOCK) {
            // An IllegalArgumentException, thrown when the connection is not bound, is only
            // logged, so close can be called repeatedly and always reports true.
            try {
                context.unbindService(connection);
                DSLog.it(TAG, "unbind searchservice success.");
            } catch (IllegalArgumentException | NoSuchElementException e) {
                Log.w(TAG, "unbind searchservice failure, error: " + e.getMessage());
            }
            binder = null;
            connectListener = null;
            return true;
        }
    }

    private Intent createExplicitIntent(String servicePackageName, String serviceClassName, String serviceAction) {
        Intent intent = new Intent();
        intent.setAction(serviceAction);
        intent.setComponent(new ComponentName(servicePackageName, serviceClassName));
        return intent;
    }


}
