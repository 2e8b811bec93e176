package com.hihonor.nb.searchmanager.magicclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.nb.searchmanager.magicclient.item.TaskItem;

import java.util.List;

/**
 * Binder interface for requesting DB crawls from the magic search service.
 */
public interface IMagicSearchServiceCall extends IInterface {

    /**
     * Sync/Add data which change by DB.
     *
     * @param crawlerName     The Crawler to sync.
     * @param uriStrings      The List of URI wait for sync.
     * @param changeAction    The action of the data which changed by DB.
     * @param calledClassName the caller's name
     * @throws RemoteException If the state of the service can not be called.
     */
    void executeDBCrawl(String crawlerName, List<String> uriStrings, int changeAction, String calledClassName)
        throws RemoteException;

    /**
     * Batch Sync/Add data which change by DB.
     *
     * @param crawlerName     the Crawler to Sync.
     * @param tasks           the list of task which need sync.
     * @param calledClassName the caller's name
     * @throws RemoteException If the state of the service can not be called.
     */
    void executeDBCrawls(String crawlerName, List<TaskItem> tasks, String calledClassName) throws RemoteException;

    /**
     * Default implementation for IMagicSearchServiceCall.
     */
    class Default implements IMagicSearchServiceCall {
        /**
         * No-op implementation. asBinder returns null because there is no remote object behind it.
         */
        @Override
        public void executeDBCrawl(String crawlerPackageName, List<String> contentIds, int changeAction,
            String callClassName) throws RemoteException {
        }

        @Override
        public void executeDBCrawls(String crawlerName, List<TaskItem> tasks, String callClassName)
            throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Stub for IMagicSearchServiceCall.
     */
    abstract class Stub extends Binder implements IMagicSearchServiceCall {
        /**
         * Must be identical on client and service, since it is written as the interface token and
         * checked by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.hihonor.nb.searchmanager.magicclient.IMagicSearchServiceCall";

        /**
         * The codes are part of the wire contract. Proxy and Stub must agree on them, and
         * renumbering breaks peers built with the old values.
         */
        static final int TRANSACTION_executeDBCrawl = 1;

        static final int TRANSACTION_executeDBCrawls = 2;

        public Stub() {
            // Registers this object so queryLocalInterface finds it for callers in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gets IMagicSearchServiceCall object.
         *
         * @param obj Object
         * @return IMagicSearchServiceCall
         */
        public static IMagicSearchServiceCall asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same-process callers get the local object directly with no parceling. Otherwise
            // calls are marshalled through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMagicSearchServiceCall) {
                return (IMagicSearchServiceCall) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_executeDBCrawl:
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in exactly the order the Proxy writes them. A null list
                    // arrives as null.
                    this.executeDBCrawl(data.readString(), data.createStringArrayList(), data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_executeDBCrawls:
                    data.enforceInterface(DESCRIPTOR);
                    this.executeDBCrawls(data.readString(), data.createTypedArrayList(TaskItem.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Unknown codes go to Binder, which returns false, so the caller's transact reports
            // the call as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sets default impl of IMagicSearchServiceCall.
         *
         * @param sDefaultImpl object
         * @return true if set, false if the given impl is null
         */
        public static boolean setDefaultImpl(IMagicSearchServiceCall sDefaultImpl) {
            // The default can be set only once per process, and a second call throws even with a
            // null argument. A null first argument leaves it unset and returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (sDefaultImpl != null) {
                Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            }
            return false;
        }

        /**
         * Gets default impl.
         *
         * @return IMagicSearchServiceCall
         */
        public static IMagicSearchServiceCall getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * IMagicSearchServiceCall's proxy.
         */
        private static class Proxy implements IMagicSearchServiceCall {
            private IBinder mRemote;

            /**
             * Implementation used when the remote transaction is not handled.
             */
            public static IMagicSearchServiceCall sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void executeDBCrawl(String crawlerName, List<String> uriStrings, int changeAction,
                String calledClassName) throws RemoteException {
                // Parcels come from a pool and must be recycled, which the finally block does even
                // when an exception escapes.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(crawlerName);
                    data.writeStringList(uriStrings);
                    data.writeInt(changeAction);
                    data.writeString(calledClassName);
                    // Flag 0 makes a synchronous two-way call that blocks until the service
                    // replies.
                    boolean status = mRemote.transact(TRANSACTION_executeDBCrawl, data, reply, 0);
                    // False means the remote did not handle the code. The default impl then runs
                    // locally, and the reply is not read.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().executeDBCrawl(crawlerName, uriStrings, changeAction, calledClassName);
                        return;
                    }
                    // Rethrows an exception written by the service. After writeNoException on the
                    // other side it does nothing.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void executeDBCrawls(String crawlerName, List<TaskItem> tasks, String calledClassName)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(crawlerName);
                    // Each TaskItem is written in its Parcelable form and rebuilt on the service
                    // side through TaskItem.CREATOR.
                    data.writeTypedList(tasks);
                    data.writeString(calledClassName);
                    boolean status = mRemote.transact(TRANSACTION_executeDBCrawls, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().executeDBCrawls(crawlerName, tasks, calledClassName);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
