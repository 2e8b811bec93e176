/*
 * Binder callback interface for streamed dialog results: onDmStreamResult delivers an
 * IDialogStreamResult, onError reports a code and message, and isCanceled returns a boolean from
 * the implementing side. It reaches the service through IDialogInterface.doDialogStream. The Proxy
 * writes the interface token and arguments under a fixed transaction code, and Stub.onTransact
 * reads them back in the same order before calling the implementation. A 1 or 0 marker comes
 * before the parcelable argument so that null survives the trip, and the boolean reply travels as
 * an int. A default implementation that can be set once takes over when transact returns false.
 */
package com.hihonor.voicekit.dm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDialogStreamListener extends IInterface {
    void onDmStreamResult(IDialogStreamResult result) throws RemoteException;

    void onError(int error, String msg) throws RemoteException;

    boolean isCanceled() throws RemoteException;

    abstract class Stub extends Binder implements IDialogStreamListener {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.dm.service.IDialogStreamListener";
        /**
         * Both sides must share this numbering, or a result could be handled as an error or a
         * cancel query.
         */
        static final int TRANSACTION_onDmStreamResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isCanceled = IBinder.FIRST_CALL_TRANSACTION + 2;


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDialogStreamListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDialogStreamListener))) {
                return ((IDialogStreamListener) iin);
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
                case TRANSACTION_onDmStreamResult:
                    data.enforceInterface(DESCRIPTOR);
                    IDialogStreamResult _arg0;
                    // The marker the Proxy wrote tells whether a result follows: 0 means null, and
                    // any other value reads the two strings through CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = IDialogStreamResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDmStreamResult(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg01;
                    _arg01 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onError(_arg01, _arg1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isCanceled:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean is sent as 1 or 0, because the reply carries it as an int.
                    boolean _result = this.isCanceled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;

                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDialogStreamListener {

            private IBinder mRemote;

            /**
             * All proxies of this interface share this field, and it is read only when transact
             * returns false.
             */
            public static IDialogStreamListener sDefaultImpl;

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
            public void onDmStreamResult(IDialogStreamResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the result's fields, or only 0 for null. The Stub reads
                    // this marker before deciding whether to unparcel.
                    if ((result != null)) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags are 0, so the call waits until onDmStreamResult has finished in the
                    // listener's process.
                    boolean _status = mRemote.transact(TRANSACTION_onDmStreamResult, data, reply, 0);
                    if (!_status
                            && IDialogStreamListener.Stub.getDefaultImpl() != null) {
                        IDialogStreamListener.Stub.getDefaultImpl().onDmStreamResult(result);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int error, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    data.writeString(msg);
                    boolean _status = mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    if (!_status
                            && IDialogStreamListener.Stub.getDefaultImpl() != null) {
                        IDialogStreamListener.Stub.getDefaultImpl().onError(error, msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCanceled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_isCanceled, data, reply, 0);
                    if (!_status
                            && IDialogStreamListener.Stub.getDefaultImpl() != null) {
                        return IDialogStreamListener.Stub.getDefaultImpl().isCanceled();
                    }
                    reply.readException();
                    // Any nonzero value counts as true. Returning inside try still runs the
                    // finally, so the parcels are recycled after the read.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Can succeed only once; a second call throws whatever impl is passed.
         */
        public static boolean setDefaultImpl(IDialogStreamListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDialogStreamListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements IDialogStreamListener {
        public void onDmStreamResult(IDialogStreamResult result) throws RemoteException {
        }
        public void onError(int error, String msg) throws RemoteException {
        }
        /**
         * Always reports false, so a caller given Default never sees a cancellation.
         */
        public boolean isCanceled() throws RemoteException {
            return false;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
