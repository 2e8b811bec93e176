/*
 * Defines a Binder callback that delivers a search result to the caller as a SharedMemory region.
 * Stub decodes the single transaction in onTransact and calls onResult. Proxy writes the region
 * behind a presence marker and sends it one-way, so both sides must keep the same code and parcel
 * layout. Calls that transact reports as not handled may go to a static default implementation,
 * set once through setDefaultImpl.
 */
package com.hihonor.searchservice.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface ISearchResultCallback extends IInterface {
    /**
     * 搜索结果回调
     *
     * @param response 结果内容
     */
    void onResult(SharedMemory response) throws RemoteException;


    /**
     * 服务端调用的本地接口存根类
     */
    abstract class Stub extends Binder implements ISearchResultCallback {
        /**
         * 描述符，这里代表当前服务端
         */
        private static final String DESCRIPTOR = "com.hihonor.searchservice.listener.ISearchResultCallback";

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this object directly for callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 转换接口的实现，如果不是本地就用代理封装过再返回
         *
         * @param obj IBinder的远程引用
         * @return ISearchResultCallback
         */
        public static ISearchResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder whose local interface is found is used directly; otherwise a Proxy marshals
            // each onResult call across processes.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISearchResultCallback) {
                return (ISearchResultCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * 通信码
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // This is the only call code. Any other code, apart from the descriptor query,
                // reaches super.onTransact after the switch.
                case TRANSACTION_onResult: {
                    // Rejects parcels whose interface token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    SharedMemory _arg0;
                    // An int of 0 marks a null response, so onResult may receive null.
                    if ((0 != data.readInt())) {
                        _arg0 = SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * 本地类，通过远程引用与服务端通信
         */
        private static class Proxy implements ISearchResultCallback {
            /**
             * 远程引用
             */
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
             * Static fallback shared by every Proxy, written only by setDefaultImpl.
             */
            public static ISearchResultCallback sDefaultImpl;

            /**
             * 结果回调
             *
             * @param response 结果内容
             */
            @Override
            public void onResult(SharedMemory response) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and the region, or just 0 for null, which is the layout onTransact
                    // reads.
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way with a null reply, so the sender does not wait for onResult to run
                    // remotely. hasError holds the value transact returns.
                    boolean hasError = mRemote.transact(Stub.TRANSACTION_onResult, data, null,
                            IBinder.FLAG_ONEWAY);
                    // The default receives the response only when transact returns false and a
                    // default has been set.
                    if (hasError || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onResult(response);
                } finally {
                    // Recycled in finally so the pooled parcel is released even when transact
                    // throws.
                    data.recycle();
                }
            }
        }

        /**
         * Throws once a non-null default is stored. Null is refused with false and leaves the slot
         * unset.
         */
        public static boolean setDefaultImpl(ISearchResultCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }


        public static ISearchResultCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Does nothing with results and returns null from asBinder.
     */
    class Default implements ISearchResultCallback {

        /**
         * 结果回调
         *
         * @param response 结果内容
         */
        public void onResult(SharedMemory response) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
