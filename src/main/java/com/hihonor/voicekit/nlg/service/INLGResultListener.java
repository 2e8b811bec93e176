/*
 * Defines the cross-process callback that carries NLG stream results and errors, in the standard
 * Android AIDL shape. Stub is the receiving side: it decodes incoming transactions and calls the
 * subclass's onNLGStreamResult or onError. Proxy is the sending side: it writes the same arguments
 * into a Parcel and transacts over the remote binder. Both sides must use the same DESCRIPTOR,
 * transaction codes and field order, an int followed by a string. A static default implementation
 * takes over a call when the remote transact reports the code as unhandled.
 */
package com.hihonor.voicekit.nlg.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * INLGResultListener TTS文本结果回调aidl
 *
 */
public interface INLGResultListener extends IInterface {
    /**
     * 获取文本结果回调
     *
     * @param status 文本结果状态
     * @param result results from nlg
     * @throws RemoteException 远程调用异常处理
     */
    void onNLGStreamResult(int status, String result) throws RemoteException;

    /**
     * Reports a failure on the remote side; it travels as transaction code FIRST_CALL_TRANSACTION
     * + 1.
     */
    void onError(int errCode, String errMsg) throws RemoteException;

    /**
     * Default impl of INLGResultListener
     */
    class Default implements INLGResultListener {
        /**
         * No-op implementation: both callbacks do nothing and asBinder returns null, so no binder
         * backs it.
         */
        @Override
        public void onNLGStreamResult(int status, String result) throws RemoteException {
        }

        @Override
        public void onError(int errCode, String errMsg) throws RemoteException {
        }

        @Override
        // Returns a concrete implementation of the service interface that the
        // client can use to interact with the remote object.
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * 内部类
     */
    abstract class Stub extends Binder implements INLGResultListener {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order; sender and receiver must
         * assign the same numbers, or calls reach the wrong method or none.
         */
        static final int TRANSACTION_onNLGStreamResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final String DESCRIPTOR = "com.hihonor.voicekit.nlg.service.INLGResultListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder is local and
         * implements this interface. Otherwise it wraps the binder in a Proxy that marshals each
         * call.
         */
        public static INLGResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface localIInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((localIInterface != null) && (localIInterface instanceof INLGResultListener)) {
                return (INLGResultListener) localIInterface;
            }
            return new Stub.Proxy(obj);
        }

        /**
         * 设置默认实现
         *
         * @param impl 默认实现
         * @return boolean 是否设置成功
         */
        public static boolean setDefaultImpl(INLGResultListener impl) {
            // Only the first non-null registration is kept: a second call throws
            // IllegalStateException, and null returns false without changing anything.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * 获取默认实现
         *
         * @return INLGResultListener 返回默认实现
         */
        public static INLGResultListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onNLGStreamResult:
                    // Throws SecurityException if the caller wrote a different interface token, so
                    // a parcel meant for another interface is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    String result = data.readString();
                    onNLGStreamResult(status, result);
                    // Written after the callback returns, so the sender's readException finds no
                    // error entry.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    int errCode = data.readInt();
                    String errMsg = data.readString();
                    onError(errCode, errMsg);
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Unknown codes go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        // Returns a concrete implementation of the service interface that the
        // client can use to interact with the remote object.
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements INLGResultListener {
            /**
             * Shared by every proxy and consulted only when transact returns false.
             */
            public static INLGResultListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onNLGStreamResult(int status, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeString(result);
                    // Flag 0 makes this a blocking call that waits for the reply, rather than a
                    // one-way call.
                    boolean transacted = mRemote
                            .transact(Stub.TRANSACTION_onNLGStreamResult, data, reply, 0);
                    // A false return means the remote side did not handle the code; the call then
                    // goes to the default implementation if one is set, and otherwise on to
                    // readException.
                    if (!transacted && getDefaultImpl() != null) {
                        getDefaultImpl().onNLGStreamResult(status, result);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Both parcels came from the shared pool through obtain and are returned on
                    // every path, including the early return and exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    data.writeString(errMsg);
                    boolean status = mRemote
                            .transact(Stub.TRANSACTION_onError, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onError(errCode, errMsg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
