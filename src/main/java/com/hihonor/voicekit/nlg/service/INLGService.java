/*
 * Defines the cross-process NLG service in the standard Android AIDL shape. executeNlgService runs
 * a named service with a JSON request, the caller's package, an extra map and an optional result
 * callback; generateText turns a request string into text. Proxy, on the caller side, writes the
 * arguments in a fixed order and reads back an exception marker followed by the result string.
 * Stub, on the service side, reads them in the same order, calls the subclass and writes the
 * reply. A static default implementation receives calls that the remote binder reports as
 * unhandled.
 */
package com.hihonor.voicekit.nlg.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * INLGService类, 文本效果结果服务
 *
 */
public interface INLGService extends IInterface {
    /**
     * 执行NLG服务
     *
     * @param serviceName 服务名
     * @param requestJson 请求参数json串
     * @param pkgName 调用方包名
     * @param bundle extend parameters
     * @param callback nlg回调
     * @return String result返回结构信息
     * @throws RemoteException 远程调用异常处理
     */
    String executeNlgService(String serviceName, String requestJson, String pkgName, Map bundle,
            INLGResultListener callback)
            throws RemoteException;

    /**
     * 生成文本
     *
     * @param request 请求参数json串
     * @return String result返回结构信息
     * @throws RemoteException 远程调用异常处理
     */
    String generateText(String request) throws RemoteException;

    /**
     * Default impl of INLGService
     */
    class Default implements INLGService {
        /**
         * No-op implementation that returns null from both requests and has no binder.
         */
        @Override
        public String executeNlgService(String serviceName, String requestJson, String pkgName, Map bundle,
                INLGResultListener callback) throws RemoteException {
            return null;
        }

        @Override
        public String generateText(String request) throws RemoteException {
            return null;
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
    abstract class Stub extends Binder implements INLGService {
        /**
         * Codes follow method order from FIRST_CALL_TRANSACTION; both processes must agree on them
         * and on DESCRIPTOR.
         */
        static final int TRANSACTION_executeNlgService = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_generateText = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final String DESCRIPTOR = "com.hihonor.voicekit.nlg.service.INLGService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives back the object itself when the binder belongs to this process, a Proxy otherwise,
         * and null for a null binder.
         */
        public static INLGService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface localIInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((localIInterface != null) && (localIInterface instanceof INLGService)) {
                return (INLGService) localIInterface;
            }
            return new Stub.Proxy(obj);
        }

        /**
         * 设置默认实现
         *
         * @param impl INLGService 默认实现
         * @return boolean 是否设置成功
         */
        public static boolean setDefaultImpl(INLGService impl) {
            // Keeps only the first non-null implementation; a second registration throws, and null
            // returns false.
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
         * @return INLGService 返回默认实现
         */
        public static INLGService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_executeNlgService:
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    String requestJson = data.readString();
                    String pkgName = data.readString();
                    // Reads the map written by Proxy's writeMap; this class's loader is used to
                    // rebuild any values that are not basic types.
                    Map bundle = data.readHashMap(getClass().getClassLoader());
                    // Turns the caller's binder back into a callback; a null binder yields a null
                    // callback, so the implementation receives null when the caller passed no
                    // listener.
                    INLGResultListener callback = INLGResultListener.Stub
                            .asInterface(data.readStrongBinder());
                    String result = executeNlgService(serviceName, requestJson, pkgName, bundle, callback);
                    // The no-exception marker comes before the result string, matching Proxy's
                    // readException followed by readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_generateText:
                    data.enforceInterface(DESCRIPTOR);
                    // Same token check, then a single string in and a single string out.
                    String requesdata = data.readString();
                    String ttsresult = generateText(requesdata);
                    reply.writeNoException();
                    reply.writeString(ttsresult);
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        // Returns a concrete implementation of the service interface that the
        // client can use to interact with the remote object.
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements INLGService {
            /**
             * Shared by all proxies and used only when transact returns false.
             */
            public static INLGService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String executeNlgService(
                    String serviceName, String requestJson, String pkgName, Map bundle, INLGResultListener callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeString(requestJson);
                    data.writeString(pkgName);
                    // The argument order here must match the read order in onTransact: three
                    // strings, then the map, then the callback binder.
                    data.writeMap(bundle);
                    // A null callback is sent as a null binder, which the receiver turns back into
                    // a null listener.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Blocking call (flag 0); the result is read only after the service has
                    // returned.
                    boolean status = mRemote.transact(Stub.TRANSACTION_executeNlgService, data, reply, 0);
                    // When the remote did not handle the code and a default is registered, the
                    // default's result is returned in place of the reply.
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().executeNlgService(serviceName, requestJson, pkgName, bundle, callback);
                    }
                    // Rethrows an exception reported by the service before the result string is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both pooled parcels are recycled on every path, including the
                    // default-implementation return.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String generateText(String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request);
                    // Same sequence as executeNlgService, with a single string argument.
                    boolean status = mRemote.transact(Stub.TRANSACTION_generateText, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().generateText(request);
                    }
                    reply.readException();
                    return reply.readString();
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
