/*
 * Defines a Binder callback that tells a service its indexed data changed, either with a string
 * payload or with a SharedMemory region plus a call type. Stub is the receiving side: onTransact
 * checks the interface token, reads the arguments in a fixed order and calls the abstract methods.
 * Proxy is the sending side: it writes the same arguments in the same order and sends one-way
 * transactions. Both sides must therefore keep the transaction codes and parcel layout in step. A
 * static default implementation, set once through setDefaultImpl, receives calls that transact
 * reports as not handled.
 */
package com.hihonor.searchservice.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

/**
 * 实现方模块注册索引提供者
 */
public interface IIndexChangeCallback extends IInterface {
    /**
     * onDataChanged
     *
     * @param callerPkg 调用模块包名
     * @param content 数据内容
     */
    void onDataChanged(String callerPkg, String content) throws RemoteException;

    /**
     * onDataChangedLarge
     *
     * @param callerPkg 调用模块包名
     * @param callbackMemory 数据内容
     * @param callType 回调类型
     */
    void onDataChangedLarge(String callerPkg, SharedMemory callbackMemory, int callType)
            throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IIndexChangeCallback {
        /**
         * Proxy writes this as the interface token, enforceInterface checks it in onTransact, and
         * queryLocalInterface uses it as the key, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.hihonor.searchservice.listener.IIndexChangeCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it when the
            // binder is used in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * @param obj 对象
         * @return {@link IIndexChangeCallback}
         */
        public static IIndexChangeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process resolves to the Stub itself and is called directly; any
            // other binder is wrapped in a Proxy that marshals each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IIndexChangeCallback) {
                return (IIndexChangeCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0 and 1. Proxy sends the same constants, so
         * renumbering either side breaks dispatch.
         */
        static final int TRANSACTION_onDataChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        // 调用多模数据大量数据回调接口
        static final int TRANSACTION_onDataChangedLarge = IBinder.FIRST_CALL_TRANSACTION + 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers a descriptor query without reading any data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onDataChanged: {
                    data.enforceInterface(descriptor);
                    // Reads follow the Proxy's write order: package name, then content.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onDataChanged(_arg0, _arg1);
                    return true;
                }

                case TRANSACTION_onDataChangedLarge: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    SharedMemory _arg1;
                    // A leading int of 1 means a SharedMemory follows in the parcel. A 0 means the
                    // argument was null and nothing else was written for it.
                    if ((0 != data.readInt())) {
                        _arg1 = SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // callType comes after the optional SharedMemory, matching the Proxy's write
                    // order.
                    int _arg2 = data.readInt();
                    this.onDataChangedLarge(_arg0, _arg1, _arg2);
                    return true;
                }

                default: {
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IIndexChangeCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Static, so one fallback is shared by every Proxy of this interface.
             */
            public static IIndexChangeCallback sDefaultImpl;

            @Override
            public void onDataChanged(String pkg, String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeString(content);
                    // FLAG_ONEWAY with a null reply means the caller does not wait for the remote
                    // method and gets no result back.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onDataChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                    // The call goes to the local default only when transact returns false and a
                    // default has been set.
                    if (status || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onDataChanged(pkg, content);
                } finally {
                    // The parcel goes back to the pool even if transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onDataChangedLarge(String pkg, SharedMemory callbackMemory, int callType)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    // The 1/0 marker tells onTransact whether to read a SharedMemory.
                    if (callbackMemory != null) {
                        data.writeInt(1);
                        callbackMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(callType);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onDataChangedLarge, data, null,
                            IBinder.FLAG_ONEWAY);
                    if (status || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onDataChangedLarge(pkg, callbackMemory, callType);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * A second call after a non-null implementation was stored throws. Passing null returns
         * false and leaves the slot empty, so a later call can still set it.
         */
        public static boolean setDefaultImpl(IIndexChangeCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IIndexChangeCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation; asBinder returns null, so it has no binder to transact with.
     */
    class Default implements IIndexChangeCallback {

        /**
         * onDataChanged
         *
         * @param callerPkg 调用模块包名
         * @param content 数据内容
         */
        public void onDataChanged(String callerPkg, String content) throws RemoteException {
        }

        /**
         * onDataChangedLarge
         *
         * @param callerPkg 调用模块包名
         * @param callbackMemory 数据内容
         * @param callType 回调类型
         */
        public void onDataChangedLarge(String callerPkg, SharedMemory callbackMemory, int callType)
                throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
