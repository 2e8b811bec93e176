/*
 * Binder interface for a dialog service: init registers an IDialogListener, doDialog and
 * doDialogStream each send a content string and return a string, and destroy takes no arguments.
 * Stub.asInterface turns an IBinder into this interface, giving the local object when it is in the
 * same process and a Proxy otherwise. The Proxy writes the interface token and the arguments into
 * a Parcel and calls transact with a fixed code. Stub.onTransact checks the token, reads the
 * arguments in the same order, calls the implementation and writes the result back. If transact
 * returns false and a default implementation is set, the Proxy calls that instead, and Default
 * does nothing and returns null.
 */
package com.hihonor.voicekit.dm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDialogInterface extends IInterface {
    void init(IDialogListener listener) throws RemoteException;

    String doDialog(String content) throws RemoteException;

    String doDialogStream(String content, IDialogStreamListener vtListener) throws RemoteException;

    void destroy() throws RemoteException;

    abstract class Stub extends Binder implements IDialogInterface {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.dm.service.IDialogInterface";
        /**
         * Proxy and Stub choose the method by these codes, so both sides must be built with the
         * same numbering; reordering them would send calls to the wrong method.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_doDialog = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_doDialogStream = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder. When the Stub lives in this process, queryLocalInterface
         * returns it and calls stay direct, with no parceling.
         */
        public static IDialogInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDialogInterface))) {
                return ((IDialogInterface) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init:
                    // enforceInterface throws unless the caller wrote this same descriptor token
                    // first, so a parcel meant for another interface is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    IDialogListener _arg0;
                    // A null binder from the caller becomes a null listener, because asInterface
                    // returns null for it. A remote listener becomes an IDialogListener proxy that
                    // the service can call back through.
                    _arg0 = IDialogListener.Stub.asInterface(data.readStrongBinder());
                    this.init(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_doDialog:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg1 = data.readString();
                    String _result = this.doDialog(_arg1);
                    // writeNoException must come before the result, because the Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_doDialogStream:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg11 = data.readString();
                    IDialogStreamListener _arg2;
                    _arg2 = IDialogStreamListener.Stub.asInterface(data.readStrongBinder());
                    String _result1 = this.doDialogStream(_arg11, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                case TRANSACTION_destroy:
                    data.enforceInterface(DESCRIPTOR);
                    this.destroy();
                    reply.writeNoException();
                    return true;
                // Unknown codes fall through to Binder.onTransact.
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDialogInterface {

            private IBinder mRemote;

            /**
             * Every proxy of this interface shares this field. Stub.setDefaultImpl sets it, and
             * the proxies use it only when transact returns false.
             */
            public static IDialogInterface sDefaultImpl;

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
            public void init(IDialogListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // Flags of 0 make this a two-way call that waits until the service replies.
                    boolean _status = mRemote.transact(TRANSACTION_init, data, reply, 0);
                    if (!_status && IDialogInterface.Stub.getDefaultImpl() != null) {
                        IDialogInterface.Stub.getDefaultImpl().init(listener);
                        return;
                    }
                    // Rethrows any exception that the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels on every path, including the early
                    // return to the default implementation and a thrown RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String doDialog(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument called name here is the content string that Stub passes on to
                    // doDialog.
                    data.writeString(name);
                    boolean _status = mRemote.transact(TRANSACTION_doDialog, data, reply, 0);
                    if (!_status && IDialogInterface.Stub.getDefaultImpl() != null) {
                        return IDialogInterface.Stub.getDefaultImpl().doDialog(name);
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String doDialogStream(String name, IDialogStreamListener vtListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    // The listener travels as a binder, so the service side gets an
                    // IDialogStreamListener it can call back through.
                    data.writeStrongBinder((vtListener != null) ? vtListener.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_doDialogStream, data, reply, 0);
                    if (!_status && IDialogInterface.Stub.getDefaultImpl() != null) {
                        return IDialogInterface.Stub.getDefaultImpl().doDialogStream(name, vtListener);
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_destroy, data, reply, 0);
                    if (!_status
                            && IDialogInterface.Stub.getDefaultImpl() != null) {
                        IDialogInterface.Stub.getDefaultImpl().destroy();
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
         * Throws if a default is already set, even when impl is null, so the default can be set
         * once and never replaced. A null impl on the first call returns false and leaves it
         * unset.
         */
        public static boolean setDefaultImpl(IDialogInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDialogInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every call does nothing; the two string calls and asBinder return null.
     */
    class Default implements IDialogInterface {
        public void init(IDialogListener listener) throws RemoteException {
        }
        public String doDialog(String content) throws RemoteException {
            return null;
        }
        public String doDialogStream(String content, IDialogStreamListener vtListener) throws RemoteException {
            return null;
        }
        public void destroy() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
