/*
 * Defines the binder protocol for a text-to-speech engine in another process: setup with a string
 * map, plain and streamed synthesis, stopping, cached audio loading and engine teardown, each
 * reporting to a listener binder. Stub.asInterface returns the local object in the same process,
 * or a Proxy that writes each call into a Parcel and sends it under a transaction code. On the
 * serving side, Stub.onTransact reads the same fields in the same order and calls the abstract
 * method. When the remote leaves a code unhandled, Proxy falls back to a default registered once
 * through setDefaultImpl.
 */
package com.hihonor.voicekit.personaltts.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * TTS AIDL Interface
 *
 */
public interface IPersonTts extends IInterface {
    /**
     * Local-side IPersonTts class
     */
    public static abstract class Stub extends Binder implements IPersonTts {
        /**
         * Every Proxy call writes this string as the interface token, and enforceInterface in
         * onTransact checks it, so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "com.hihonor.voicekit.personaltts.service.IPersonTts";

        /**
         * Each code pairs one Proxy method with its onTransact branch. Both ends must agree on
         * every value, and no two methods may share a code.
         */
        static final int TRANSACTION_init = 1;

        static final int TRANSACTION_startSynthesis = 2;

        static final int TRANSACTION_stopSynthesis = 3;

        static final int TRANSACTION_destroyEngine = 4;

        static final int TRANSACTION_startStreamSynthesis = 5;

        static final int TRANSACTION_loadCacheAudio = 6;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers
            // in the same process skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPersonTts interface,
         * generating a proxy if needed.
         */
        public static IPersonTts asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with this
            // descriptor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPersonTts))) {
                return ((IPersonTts) iin);
            }
            // For a remote binder, every call through the returned proxy is marshalled and sent
            // across processes.
            return new IPersonTts.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init:
                    // Throws SecurityException if the token written by the caller does not match
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The map format mirrors Proxy.init: a count, or -1 for a null map, followed
                    // by that many key and value strings. For example, {"a":"1"} arrives as 1,
                    // "a", "1".
                    int mapLength = data.readInt();
                    Map<String, String> optionsVars = null;
                    // With a count of -1 the map stays null and IntStream.range(0, -1) is empty,
                    // so nothing is put into it.
                    if (mapLength >= 0) {
                        optionsVars = new HashMap<>();
                    }
                    // An effectively final copy so the lambda below can use it.
                    Map<String, String> optionsVarsRead = optionsVars;
                    // Each iteration reads the key before the value, matching the order Proxy
                    // writes them. Swapping the reads would shift every pair.
                    IntStream.range(0, mapLength).forEach(i -> {
                        String key = data.readString();
                        optionsVarsRead.put(key, data.readString());
                    });
                    // The listener arrives as a raw binder and is wrapped so the implementation
                    // can call back into the caller.
                    IResultListener callback = IResultListener.Stub.asInterface(data.readStrongBinder());
                    this.init(optionsVars, callback);
                    // Marks success in the reply, which Proxy's readException checks.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startSynthesis:
                    data.enforceInterface(DESCRIPTOR);
                    // The three strings are read in the order Proxy.startSynthesis writes them:
                    // app id, tone name, text.
                    String appIdIn = data.readString();
                    String toneNameIn = data.readString();
                    String textIn = data.readString();
                    ISynthesisListener listenerIn = ISynthesisListener.Stub.asInterface(data.readStrongBinder());
                    this.startSynthesis(appIdIn, toneNameIn, textIn, listenerIn);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopSynthesis:
                    data.enforceInterface(DESCRIPTOR);
                    String stopAppId;
                    stopAppId = data.readString();
                    this.stopSynthesis(stopAppId);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_destroyEngine:
                    data.enforceInterface(DESCRIPTOR);
                    this.destroyEngine();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startStreamSynthesis:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle streamParams;
                    // A presence flag precedes the Bundle: 0 means null was sent, and any other
                    // value means the bundle's contents follow in the parcel.
                    if ((0 != data.readInt())) {
                        streamParams = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        streamParams = null;
                    }
                    ISynthesisListener streamListener;
                    streamListener = ISynthesisListener.Stub.asInterface(data.readStrongBinder());
                    this.startStreamSynthesis(streamParams, streamListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_loadCacheAudio:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle cacheParams;
                    // Uses the same null-flag encoding as the streaming case.
                    if ((0 != data.readInt())) {
                        cacheParams = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        cacheParams = null;
                    }
                    ISynthesisListener cacheListener;
                    cacheListener = ISynthesisListener.Stub.asInterface(data.readStrongBinder());
                    this.loadCacheAudio(cacheParams, cacheListener);
                    reply.writeNoException();
                    return true;
            }
            // Unrecognised codes go to Binder's default handling, which returns false for them;
            // Proxy treats that as an unhandled call.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The default lives in Proxy.sDefaultImpl, so one value is shared by every proxy in the
         * process.
         */
        public static boolean setDefaultImpl(IPersonTts impl) {
            // Can be set only once. Any later call throws, even with a null argument.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null impl leaves the default unset and returns false.
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPersonTts getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * The client side: holds the remote binder and turns each interface call into a Parcel
         * round trip.
         */
        private static class Proxy implements IPersonTts {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 初始化
             */
            @Override
            public void init(Map<String, String> initAuthResult,
                             IResultListener callback) throws android.os.RemoteException {
                // Both parcels come from the platform pool and are returned in the finally block
                // on every path, including the default-impl fallback and thrown exceptions.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Must be written first, because onTransact's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (initAuthResult == null) {
                        // -1 marks a null map so the server can tell it apart from an empty map,
                        // which is sent as 0.
                        _data.writeInt(-1);
                    } else {
                        int mapLength = initAuthResult.size();
                        _data.writeInt(mapLength);
                        // Each entry is written as key then value. The map's iteration order sets
                        // the pair order, which the server does not depend on because it rebuilds
                        // the map by key.
                        initAuthResult.forEach((k, v) -> {
                            _data.writeString(k);
                            _data.writeString(v);
                        });
                    }
                    // A null callback is sent as a null binder, and asInterface on the server then
                    // yields null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a two-way call that blocks until the server has written
                    // its reply.
                    boolean _status = mRemote.transact(TRANSACTION_init, _data, _reply, 0);
                    // false means the remote did not handle the code. The registered default then
                    // serves the call, if there is one, and the reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().init(initAuthResult, callback);
                        return;
                    }
                    // Rethrows an exception the server wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 开始合成
             */
            @Override
            public void startSynthesis(String appId, String toneName, String text,
                                       ISynthesisListener callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This order must match the three readString calls in onTransact.
                    _data.writeString(appId);
                    _data.writeString(toneName);
                    _data.writeString(text);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Uses the same fallback and reply handling as init.
                    boolean _status = mRemote.transact(TRANSACTION_startSynthesis, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startSynthesis(appId, toneName, text, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 停止合成
             */
            @Override
            public void stopSynthesis(String appId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    // Only the app id follows the token, matching the single readString on the
                    // server side.
                    boolean _status = mRemote.transact(TRANSACTION_stopSynthesis, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopSynthesis(appId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 销毁引擎
             */
            @Override
            public void destroyEngine() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends no arguments beyond the interface token.
                    boolean _status = mRemote.transact(TRANSACTION_destroyEngine, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().destroyEngine();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 流式合成
             */
            @Override
            public void startStreamSynthesis(Bundle params,
                                             ISynthesisListener callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((params != null)) {
                        // Writes flag 1 and then the bundle, or flag 0 alone for null; onTransact
                        // tests the flag before reading a bundle.
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(TRANSACTION_startStreamSynthesis, _data, _reply, 0);
                    // Stub.getDefaultImpl returns the same static default used by the other
                    // methods.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startStreamSynthesis(params, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 缓存音频
             */
            @Override
            public void loadCacheAudio(Bundle params,
                                       ISynthesisListener callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((params != null)) {
                        // Uses the same Bundle encoding as startStreamSynthesis.
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(TRANSACTION_loadCacheAudio, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().loadCacheAudio(params, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The shared default for every Proxy in the process. It is written only through
             * setDefaultImpl and read when a transaction is not handled.
             */
            public static IPersonTts sDefaultImpl;
        }
    }

    /**
     * 默认空实现
     */
    class Default implements IPersonTts {
        /**
         * Returns null, so this implementation has no binder to send across processes.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * Every method below returns at once without error and never calls its listener, so a
         * caller waiting for a result gets none.
         */
        @Override
        public void destroyEngine() throws RemoteException {}

        @Override
        public void init(Map<String, String> initAuthResult, IResultListener callback) throws RemoteException {}

        @Override
        public void loadCacheAudio(Bundle params, ISynthesisListener callback) throws RemoteException {}

        @Override
        public void startStreamSynthesis(Bundle params, ISynthesisListener callback) throws RemoteException {}

        @Override
        public void startSynthesis(String appId, String toneName, String text, ISynthesisListener callback)
                throws RemoteException {}

        @Override
        public void stopSynthesis(String appId) throws RemoteException {}
    }

    /**
     * 初始化
     *
     * @param initAuthResult 初始化参数
     * @param callback 结果回调
     * @throws android.os.RemoteException
     */
    public void init(Map<String, String> initAuthResult, IResultListener callback) throws android.os.RemoteException;

    /**
     * 开始合成
     *
     * @param appId 应用ID
     * @param toneName 音色
     * @param text 文本
     * @param callback 结果回调
     * @throws android.os.RemoteException
     */
    public void startSynthesis(String appId, String toneName, String text, ISynthesisListener callback)
            throws android.os.RemoteException;

    /**
     * 停止合成
     *
     * @param appId 应用ID
     * @throws android.os.RemoteException
     */
    public void stopSynthesis(String appId) throws android.os.RemoteException;

    /**
     * 销毁引擎
     *
     * @throws android.os.RemoteException
     */
    public void destroyEngine() throws android.os.RemoteException;

    /**
     * 流式合成
     *
     * @param params 合成参数
     * @param callback 结果回调
     * @throws android.os.RemoteException
     */
    public void startStreamSynthesis(Bundle params, ISynthesisListener callback) throws android.os.RemoteException;

    /**
     * 缓存音频
     *
     * @param params 缓存参数
     * @param callback 结果回调
     * @throws android.os.RemoteException
     */
    public void loadCacheAudio(Bundle params, ISynthesisListener callback) throws android.os.RemoteException;
}
