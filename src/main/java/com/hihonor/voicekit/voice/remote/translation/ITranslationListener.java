/*
 * Defines the callback through which a translation session reports the outcome of init, using a
 * Binder Stub and Proxy. The Proxy writes the token and any arguments, and the Stub verifies the
 * token and calls onInited or onError on its subclass. Only onError carries data: an int code
 * followed by a message string.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks through which a text translation session reports its init.
 */
public interface ITranslationListener extends IInterface {
    void onInited() throws RemoteException;

    void onError(int errorCode, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ITranslationListener {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voice.remote.translation.ITranslationListener";

        /**
         * The codes follow method order from FIRST_CALL_TRANSACTION, and both processes must use
         * the same values.
         */
        static final int TRANSACTION_onInited = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local listener when one exists in this process.
         * Otherwise it wraps the binder in a Proxy.
         */
        public static ITranslationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITranslationListener) {
                return (ITranslationListener) iin;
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
                case TRANSACTION_onInited: {
                    data.enforceInterface(DESCRIPTOR);
                    // onInited carries only the token, so nothing is read after enforceInterface.
                    onInited();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the code before the message, the same order in which Proxy.onError
                    // writes them.
                    int errorCode = data.readInt();
                    String msg = data.readString();
                    onError(errorCode, msg);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITranslationListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onInited() throws RemoteException {
                // Both parcels are taken from the pool and released in finally, even when the
                // remote call fails.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onInited, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    // Rethrows here any exception that the listener's process reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
