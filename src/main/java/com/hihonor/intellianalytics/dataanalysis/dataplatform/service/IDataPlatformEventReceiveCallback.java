/*
 * Binder plumbing for one callback method, onResponse, that carries an EventReceiveResult between
 * processes. The receiving side subclasses Stub, whose onTransact checks the interface token,
 * rebuilds the result from the parcel and calls onResponse. The sending side gets a Proxy from
 * asInterface, which writes the token, a presence flag and the result, then makes a transact that
 * waits for the reply. Both ends must agree on the descriptor string and the transaction code.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.EventReceiveResult;

/**
 * AIDL callback through which the data platform reports how it received a bulk event list.
 */
public interface IDataPlatformEventReceiveCallback extends IInterface {
    void onResponse(EventReceiveResult eventReceiveResult) throws RemoteException;

    abstract class Stub extends Binder implements IDataPlatformEventReceiveCallback {
        private static final String DESCRIPTOR =
                "com.hihonor.intellianalytics.dataanalysis.dataplatform.service.IDataPlatformEventReceiveCallback";

        static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub itself when the binder lives in this process, so calls skip
         * parceling; otherwise it wraps the remote binder in a Proxy. A null binder gives null.
         */
        public static IDataPlatformEventReceiveCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDataPlatformEventReceiveCallback) {
                return (IDataPlatformEventReceiveCallback) iin;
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
                case TRANSACTION_onResponse:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a result follows: 0 means null, and any other
                    // value means the result's fields come next.
                    onResponse(data.readInt() != 0 ? EventReceiveResult.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDataPlatformEventReceiveCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResponse(EventReceiveResult eventReceiveResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 before the fields, or 0 alone for null, matching the flag the Stub
                    // reads.
                    if (eventReceiveResult != null) {
                        data.writeInt(1);
                        eventReceiveResult.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onResponse, data, reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply.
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
