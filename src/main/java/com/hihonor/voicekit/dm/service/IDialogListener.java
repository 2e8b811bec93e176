/*
 * Binder callback interface that a dialog service uses to report back: onInited takes no
 * arguments, and onError takes an int code and a message. IDialogInterface.init sends an instance
 * across as a binder. The service process then gets a Proxy from Stub.asInterface, while the
 * client holds the Stub that receives the calls. The Proxy writes the token and arguments, calls
 * transact and reads back any exception, and Stub.onTransact reads them in the same order before
 * calling the implementation. A default implementation that can be set once takes over when
 * transact returns false, and Default ignores every call.
 */
package com.hihonor.voicekit.dm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDialogListener extends IInterface {
    void onInited() throws RemoteException;

    void onError(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IDialogListener {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.dm.service.IDialogListener";
        /**
         * These codes must match between the process that implements the Stub and the process
         * holding the Proxy.
         */
        static final int TRANSACTION_onInited = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder. It gives the local Stub when the listener is in this
         * process, so the callback is a plain method call, and a Proxy otherwise.
         */
        public static IDialogListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDialogListener))) {
                return ((IDialogListener) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInited:
                    data.enforceInterface(DESCRIPTOR);
                    this.onInited();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // The int must be read before the string, because the Proxy writes code first
                    // and msg second.
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDialogListener {

            private IBinder mRemote;

            public static IDialogListener sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onInited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With flags 0 the caller waits until onInited has run in the listener's
                    // process and the reply comes back.
                    boolean _status = mRemote.transact(TRANSACTION_onInited, data, reply, 0);
                    if (!_status
                            && IDialogListener.Stub.getDefaultImpl() != null) {
                        IDialogListener.Stub.getDefaultImpl().onInited();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int code, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(msg);
                    boolean _status = mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    if (!_status
                            && IDialogListener.Stub.getDefaultImpl() != null) {
                        // Runs only if transact reports the code was not handled and a default has
                        // been set.
                        IDialogListener.Stub.getDefaultImpl().onError(code, msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The first non-null impl is kept, and any later call throws, even one with null.
         */
        public static boolean setDefaultImpl(IDialogListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDialogListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements IDialogListener {
        public void onInited() throws RemoteException {
        }
        public void onError(int code, String msg) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
