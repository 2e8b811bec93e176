/*
 * Defines a two-method Binder callback together with its Stub and Proxy. A caller in another
 * process holds a Proxy, which packs the interface token and the arguments into a Parcel and sends
 * them under a transaction code. The receiving Stub checks the token, unpacks the arguments in the
 * same order and calls the abstract method that its subclass implements. asInterface hands back
 * the local object when the listener lives in this process, so those calls skip marshalling. Both
 * sides must agree on the descriptor, the codes and the argument order.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Callbacks through which a text translation session answers one detect call.
 */
public interface IDetectListener extends IInterface {
    void onDetectError(int errorCode, String msg) throws RemoteException;

    void onDetectResult(TextDetectResult result) throws RemoteException;

    abstract class Stub extends Binder implements IDetectListener {
        /**
         * Every Proxy call writes this token first, and enforceInterface checks it in onTransact,
         * so a transaction carrying a different token is rejected before any argument is read.
         */
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voice.remote.translation.IDetectListener";

        /**
         * The codes start at FIRST_CALL_TRANSACTION and follow method order. Both processes must
         * use the same values, or a call lands on the wrong method.
         */
        static final int TRANSACTION_onDetectError = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onDetectResult = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder lives in
         * this process and implements this interface, and otherwise a new Proxy that marshals each
         * call.
         */
        public static IDetectListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDetectListener) {
                return (IDetectListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION answers a descriptor query without enforcing the token.
            // Unknown codes go to Binder's default handling, which reports them as not handled.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDetectError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    String msg = data.readString();
                    onDetectError(errorCode, msg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDetectResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the marker written by writeParcelable: 0 yields a null result, and any
                    // other value means the result's own parcel form follows.
                    TextDetectResult result = data.readInt() != 0 ? TextDetectResult.CREATOR.createFromParcel(data) : null;
                    onDetectResult(result);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A parcelable travels behind a 1, a null as a lone 0.
         */
        static void writeParcelable(Parcel data, Parcelable value) {
            if (value == null) {
                data.writeInt(0);
                return;
            }
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }

        private static class Proxy implements IDetectListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDetectError(int errorCode, String msg) throws RemoteException {
                // Both parcels come from the platform pool and are recycled in finally, so they
                // return to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onDetectError, data, reply, 0);
                    // Rethrows on this side any exception the Stub wrote in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDetectResult(TextDetectResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeParcelable(data, result);
                    mRemote.transact(Stub.TRANSACTION_onDetectResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
