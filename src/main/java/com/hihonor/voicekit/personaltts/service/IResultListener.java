/*
 * Defines the Binder contract that reports the outcome of engine initialisation: either success,
 * or an error code with a message. A caller turns an IBinder into an IResultListener with
 * Stub.asInterface. It gets the local object when that object lives in the same process, and a
 * Proxy otherwise. The Proxy packs each call into a Parcel tagged with the descriptor and a
 * transaction code, and Stub.onTransact on the receiving side unpacks it and calls the matching
 * method. Stub.setDefaultImpl installs one process-wide fallback that the Proxy uses when the
 * remote side does not handle a code.
 */
package com.hihonor.voicekit.personaltts.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultListener extends IInterface {
    void onInitError(int code, String msg) throws RemoteException;

    void onInitSuccess() throws RemoteException;

    public static abstract class Stub extends Binder implements IResultListener {
        /**
         * Transaction codes shared by Proxy and onTransact; both sides must agree on them, so
         * renumbering one breaks calls coming from the other.
         */
        static final int TRANSACTION_onInitError = 2;
        static final int TRANSACTION_onInitSuccess = 1;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
         * returns it directly to same-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IResultListener {
            /**
             * Fallback shared by every proxy of this interface and set through
             * Stub.setDefaultImpl.
             */
            public static IResultListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.hihonor.voicekit.personaltts.service.IResultListener
            public void onInitSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the receiver does not handle this code. Only
                    // then, and only if a fallback is set, is the call served locally instead of
                    // reading the reply.
                    if (this.mRemote.transact(TRANSACTION_onInitSuccess, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onInitSuccess();
                } finally {
                    // Both parcels come from the Parcel pool and are handed back in finally, even
                    // when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.voicekit.personaltts.service.IResultListener
            public void onInitError(int id, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Arguments are written in the order onTransact reads them: the int first,
                    // then the string.
                    data.writeInt(id);
                    data.writeString(msg);
                    if (this.mRemote.transact(TRANSACTION_onInitError, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onInitError(id, msg);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        private static final String DESCRIPTOR = "com.hihonor.voicekit.personaltts.service.IResultListener";

        /**
         * Returns null for a null binder, the local object when one with this descriptor exists in
         * the process, and a new Proxy around the binder otherwise.
         */
        public static IResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IResultListener)) {
                return new Proxy(obj);
            }
            return (IResultListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onInitSuccess) {
                if (code != TRANSACTION_onInitError) {
                    // Any code other than the two callbacks and the interface query falls through
                    // to Binder's default handling.
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Rejects a parcel whose interface token is not DESCRIPTOR before any argument is
                // read.
                data.enforceInterface(DESCRIPTOR);
                onInitError(data.readInt(), data.readString());
                // An empty exception header lets the Proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onInitSuccess();
            reply.writeNoException();
            return true;
        }

        /**
         * Throws once a fallback is already installed, even when impl is null; otherwise a null
         * impl returns false and a non-null one is stored.
         */
        public static boolean setDefaultImpl(IResultListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IResultListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, usable as a fallback or as a base class.
     */
    public static class Default implements IResultListener {
        @Override // com.hihonor.voicekit.personaltts.service.IResultListener
        public void onInitSuccess() throws RemoteException {
        }

        @Override // com.hihonor.voicekit.personaltts.service.IResultListener
        public void onInitError(int id, String msg) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
