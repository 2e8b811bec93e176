/*
 * Carries a bulk event list and a result callback from a client to the event receiving service
 * over Binder. Stub.asInterface gives back the service's own Stub inside one process and a Proxy
 * otherwise. The Proxy writes the interface token, a presence flag with the list, and then the
 * callback's binder. Stub.onTransact reads them back in that same order and calls sendEvents, so
 * the two sides must always change together.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardBulkEventList;

/**
 * AIDL contract of the data platform's event receiving service: a bulk event list goes in, the
 * result comes back through the callback.
 */
public interface IDataPlatformEventReceiveService extends IInterface {
    void sendEvents(StandardBulkEventList eventList, IDataPlatformEventReceiveCallback callback)
            throws RemoteException;

    abstract class Stub extends Binder implements IDataPlatformEventReceiveService {
        /**
         * The Proxy sends this as the interface token and enforceInterface checks it on arrival,
         * so both processes need the identical string; it is also the answer to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR =
                "com.hihonor.intellianalytics.dataanalysis.dataplatform.service.IDataPlatformEventReceiveService";

        /**
         * The only call code; Proxy.sendEvents and onTransact must agree on it, or the call falls
         * through to Binder's default handling.
         */
        static final int TRANSACTION_sendEvents = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataPlatformEventReceiveService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDataPlatformEventReceiveService) {
                return (IDataPlatformEventReceiveService) iin;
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
                case TRANSACTION_sendEvents:
                    // Throws SecurityException when the parcel's token is not DESCRIPTOR, before
                    // any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 marks a null list, as the Proxy writes it.
                    StandardBulkEventList eventList =
                            data.readInt() != 0 ? StandardBulkEventList.CREATOR.createFromParcel(data) : null;
                    // The callback binder is read after the list, matching the Proxy's write
                    // order; a caller that passed no callback sends a null binder here.
                    sendEvents(eventList, IDataPlatformEventReceiveCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDataPlatformEventReceiveService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendEvents(StandardBulkEventList eventList, IDataPlatformEventReceiveCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (eventList != null) {
                        data.writeInt(1);
                        eventList.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous: transact blocks until the service's
                    // onTransact has returned and filled the reply.
                    mRemote.transact(TRANSACTION_sendEvents, data, reply, 0);
                    // Rethrows on the caller's side an exception the service recorded in the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
