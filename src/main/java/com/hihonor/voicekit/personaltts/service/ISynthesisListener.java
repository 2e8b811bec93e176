/*
 * Defines the Binder contract for following a synthesis job: a start signal, audio chunks passed
 * as strings, an error with a code and a message, and a done signal. Stub.asInterface returns the
 * local listener when the binder belongs to this process, and otherwise wraps it in a Proxy that
 * marshals each callback into a Parcel. On the receiving side, Stub.onTransact matches the code,
 * verifies the descriptor token, reads the arguments in the order the Proxy wrote them and invokes
 * the listener method. The calls use flags 0, so each Proxy method blocks for a reply parcel and
 * rethrows any exception written into it. A single static fallback can be installed to serve codes
 * the remote object does not handle.
 */
package com.hihonor.voicekit.personaltts.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISynthesisListener extends IInterface {
    void onAudioAvailable(String audio) throws RemoteException;

    void onDone() throws RemoteException;

    void onError(int code, String msg) throws RemoteException;

    void onStart() throws RemoteException;

    public static abstract class Stub extends Binder implements ISynthesisListener {
        /**
         * Codes 1 to 4 identify the four callbacks, and Proxy and onTransact must use the same
         * mapping. For example, onError travels as code 3 carrying an int and a string.
         */
        static final int TRANSACTION_onAudioAvailable = 4;
        static final int TRANSACTION_onDone = 2;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onStart = 1;

        /**
         * Attaching the descriptor makes queryLocalInterface return this object, so in-process
         * callers skip parceling entirely.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements ISynthesisListener {
            /**
             * Static, so one fallback serves every proxy of this interface in the process.
             */
            public static ISynthesisListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.hihonor.voicekit.personaltts.service.ISynthesisListener
            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A false result means the receiver did not handle code 1. Only in that case,
                    // and only with a fallback set, is onStart run locally; otherwise the reply's
                    // exception header is read.
                    if (this.mRemote.transact(TRANSACTION_onStart, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    // The fallback runs in this process, so nothing from the remote side is read
                    // in this branch.
                    Stub.getDefaultImpl().onStart();
                } finally {
                    // The reply parcel is recycled before the data parcel, and both go back to the
                    // pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.voicekit.personaltts.service.ISynthesisListener
            public void onDone() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_onDone, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onDone();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.voicekit.personaltts.service.ISynthesisListener
            public void onError(int errId, String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // errId is written before error, matching the readInt-then-readString order in
                    // onTransact.
                    data.writeInt(errId);
                    data.writeString(error);
                    if (this.mRemote.transact(TRANSACTION_onError, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onError(errId, error);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.voicekit.personaltts.service.ISynthesisListener
            public void onAudioAvailable(String extAudio) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The audio chunk travels as a single string entry; a null value is written as
                    // null and read back as null.
                    data.writeString(extAudio);
                    if (this.mRemote.transact(TRANSACTION_onAudioAvailable, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onAudioAvailable(extAudio);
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

        /**
         * Token written by every Proxy call and checked by onTransact; a mismatch makes
         * enforceInterface throw.
         */
        private static final String DESCRIPTOR = "com.hihonor.voicekit.personaltts.service.ISynthesisListener";

        /**
         * A null binder gives null, and a same-process listener is returned as is. Any other
         * binder gets a new Proxy on every call.
         */
        public static ISynthesisListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISynthesisListener)) {
                return new Proxy(obj);
            }
            return (ISynthesisListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The nested checks try codes 1, 2, 3 and 4 in turn, then the descriptor query; any
            // other code goes to Binder.onTransact.
            if (code != TRANSACTION_onStart) {
                if (code != TRANSACTION_onDone) {
                    if (code != TRANSACTION_onError) {
                        if (code != TRANSACTION_onAudioAvailable) {
                            if (code != INTERFACE_TRANSACTION) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            // INTERFACE_TRANSACTION asks for the descriptor and needs no token
                            // check.
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        // Example: a Proxy call onAudioAvailable(s) arrives as code 4 and reaches
                        // this line with s read back from the parcel.
                        onAudioAvailable(data.readString());
                        // Writing no exception is what lets the caller's readException return
                        // without throwing.
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                onDone();
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onStart();
            reply.writeNoException();
            return true;
        }

        /**
         * Refuses to replace an installed fallback by throwing, even when impl is null; before one
         * is installed, a null impl returns false and nothing is stored.
         */
        public static boolean setDefaultImpl(ISynthesisListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ISynthesisListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Empty implementation with a null binder, usable as the fallback passed to setDefaultImpl.
     */
    public static class Default implements ISynthesisListener {
        @Override // com.hihonor.voicekit.personaltts.service.ISynthesisListener
        public void onStart() throws RemoteException {
        }

        @Override // com.hihonor.voicekit.personaltts.service.ISynthesisListener
        public void onDone() throws RemoteException {
        }

        @Override // com.hihonor.voicekit.personaltts.service.ISynthesisListener
        public void onError(int errId, String error) throws RemoteException {
        }

        @Override // com.hihonor.voicekit.personaltts.service.ISynthesisListener
        public void onAudioAvailable(String extAudio) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
