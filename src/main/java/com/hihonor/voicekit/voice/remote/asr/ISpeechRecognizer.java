/*
 * Defines a binder contract for a speech recognizer service that is configured with string
 * parameters and a callback listener, fed audio, stopped or cancelled, asked for its supported
 * capabilities, given lexicon updates and destroyed. Stub is the service side: onTransact picks a
 * method by transaction code, reads that method's arguments from the incoming Parcel and calls the
 * abstract method. Proxy is the client side: it writes the same arguments in the same order and
 * sends them through a remote IBinder. asInterface chooses between returning an in-process Stub
 * directly and wrapping a remote binder in a Proxy. A process-wide fallback implementation, set
 * once, receives any call that the remote side reports it did not handle.
 */
package com.hihonor.voicekit.voice.remote.asr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Automatic speech recognition
 */
public interface ISpeechRecognizer extends IInterface {
    /**
     * 初始化
     * @param paramsMap 参数
     * @param listener 回调
     * @throws android.os.RemoteException RemoteException
     */
    void init(Map<String, String> paramsMap, ISpeechRecognizerListener listener) throws RemoteException;

    /**
     * 开始识别
     * @param paramsMap 参数
     * @throws android.os.RemoteException RemoteException
     */
    void startRecognize(Map<String, String> paramsMap) throws RemoteException;

    /**
     * 停止识别
     * @throws android.os.RemoteException RemoteException
     */
    void stopRecognize() throws RemoteException;

    /**
     * 写入音频
     *
     * @param audio 音频
     * @param offset offset
     * @param length size
     * @throws android.os.RemoteException RemoteException
     */
    void writeAudio(byte[] audio, int offset, int length) throws RemoteException;

    /**
     * 取消识别
     *
     * @throws android.os.RemoteException RemoteException
     */
    void cancelRecognize() throws RemoteException;

    /**
     * 销毁
     * @throws android.os.RemoteException RemoteException
     */
    void destroy() throws RemoteException;

    /**
     * 获取功能
     *
     * @return 功能
     * @throws android.os.RemoteException RemoteException
     */
    List<String> getAsrSupportAbility() throws RemoteException;

    /**
     * 更新词表参数
     *
     * @param paramsMap 参数
     */
    void updateLexicon(Map<String, String> paramsMap) throws RemoteException;

    /**
     * 失败时写入音频
     *
     * @param audio 音频
     * @param isEnd 是否结束
     * @throws android.os.RemoteException RemoteException
     */
    void writeAudioOnFailed(byte[] audio, boolean isEnd) throws RemoteException;

    /**
     * 默认实现类
     */
    class Default implements ISpeechRecognizer {
        /**
         * Every method of Default does nothing. Here the parameters are ignored and no callback is
         * ever delivered to the listener.
         */
        @Override
        public void init(Map<String, String> paramsMap, ISpeechRecognizerListener listener) throws RemoteException {
            // 初始化
        }

        @Override
        public void startRecognize(Map<String, String> paramsMap) throws RemoteException {
            // 开始识别
        }

        @Override
        public void stopRecognize() throws RemoteException {
            // 停止识别
        }

        @Override
        public void writeAudio(byte[] audio, int offset, int length) throws RemoteException {
            // 写入音频
        }

        @Override
        public void cancelRecognize() throws RemoteException {
            // 取消识别
        }

        @Override
        public void destroy() throws RemoteException {
            // 销毁
        }

        /**
         * Returns null rather than an empty list, so a caller that reaches Default through Proxy's
         * fallback must handle a null capability list.
         */
        @Override
        public List<String> getAsrSupportAbility() throws RemoteException {
            // 获取功能
            return null;
        }

        @Override
        public void updateLexicon(Map<String, String> paramsMap) throws RemoteException {
            // 更新词表参数
        }

        @Override
        public void writeAudioOnFailed(byte[] audio, boolean isEnd) throws RemoteException {
            // 失败时写入音频
        }

        @Override
        public IBinder asBinder() {
            // This object is not backed by a Binder, so it has nothing to offer for passing across
            // processes.
            return null;
        }
    }

    /**
     * 服务类
     */
    abstract class Stub extends Binder implements ISpeechRecognizer {
        /**
         * Every Proxy call writes this interface token first, and onTransact checks it with
         * enforceInterface. Both sides must use the identical string. It is also the key under
         * which the constructor registers the Stub for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer";

        /**
         * Codes run as consecutive offsets from FIRST_CALL_TRANSACTION, from init at +0 to
         * writeAudioOnFailed at +8. Client and service must agree on every value, because changing
         * or reordering one sends calls to the wrong method on a peer that uses the other
         * numbering.
         */
        static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_startRecognize = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_stopRecognize = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_writeAudio = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_cancelRecognize = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_destroy = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_getAsrSupportAbility = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_updateLexicon = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_writeAudioOnFailed = (IBinder.FIRST_CALL_TRANSACTION + 8);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on the same binder
            // return this Stub, which is how asInterface skips parceling within one process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer interface,
         * generating a proxy if needed.
         *
         * @param obj IBinder
         * @return ISpeechRecognizer
         */
        public static ISpeechRecognizer asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy that has nothing to transact with.
            if (obj == null) {
                return null;
            }
            // When the binder belongs to a Stub in this process, queryLocalInterface returns that
            // Stub, and calls then run directly without Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISpeechRecognizer) {
                return (ISpeechRecognizer) iin;
            }
            // Otherwise each call is marshalled through a Proxy, and every asInterface call on
            // such a binder creates a new Proxy object.
            return new Proxy(obj);
        }

        /**
         * setDefaultImpl
         *
         * @param impl ISpeechRecognizer
         * @return true if the default implementation was set
         */
        public static boolean setDefaultImpl(ISpeechRecognizer impl) {
            // The fallback can be installed once per process. A second successful call throws,
            // even with the same object. A null argument leaves it unset and returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * getDefaultImpl
         *
         * @return ISpeechRecognizer
         */
        public static ISpeechRecognizer getDefaultImpl() {
            // Proxy methods read this on every unhandled call, so a fallback installed later also
            // applies to Proxy objects that already exist.
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query without an interface token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_init: {
                    // Validates the token from Proxy's writeInterfaceToken before any argument is
                    // read, so a parcel for another interface is rejected instead of misread.
                    data.enforceInterface(DESCRIPTOR);
                    // A map arrives as a count followed by that many key/value string pairs, and
                    // -1 marks a null map. Example: a two-entry map is read as 2, key1, value1,
                    // key2, value2. With -1, p1Map stays null and IntStream.range(0, -1) is empty,
                    // so put is never reached and init receives null. A repeated key keeps its
                    // last value.
                    int size = data.readInt();
                    Map<String, String> p1Map = size >= 0 ? new HashMap<>() : null;
                    IntStream.range(0, size).forEach(i -> {
                        String key = data.readString();
                        String value = data.readString();
                        p1Map.put(key, value);
                    });
                    // The listener arrives as a strong binder. asInterface turns it back into the
                    // caller's local listener or into a listener proxy, and a null binder yields a
                    // null listener.
                    ISpeechRecognizerListener p2Iface = ISpeechRecognizerListener.Stub.asInterface(data.readStrongBinder());
                    init(p1Map, p2Iface);
                    // This marker, which Proxy's readException consumes, is written only after
                    // init returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    int size = data.readInt();
                    // Uses the same count-prefixed decoding as init, so -1 delivers a null map and
                    // 0 delivers an empty one.
                    Map<String, String> p1Map = size >= 0 ? new HashMap<>() : null;
                    IntStream.range(0, size).forEach(i -> {
                        String key = data.readString();
                        String value = data.readString();
                        p1Map.put(key, value);
                    });
                    startRecognize(p1Map);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    stopRecognize();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writeAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    // The whole array is received, not just a slice. Offset and length arrive as
                    // separate ints for the implementation to apply. Example: a 3200-byte buffer
                    // sent with offset 640 and length 1280 arrives as all 3200 bytes plus 640 and
                    // 1280.
                    byte[] p1Bytes = data.createByteArray();
                    int p2Off = data.readInt();
                    int p3Size = data.readInt();
                    writeAudio(p1Bytes, p2Off, p3Size);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelRecognize();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    destroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsrSupportAbility: {
                    data.enforceInterface(DESCRIPTOR);
                    // The order must match Proxy's getAsrSupportAbility: the no-exception marker
                    // comes first and the list second, and the proxy reads them with readException
                    // and then createStringArrayList. A null result is written as a null list.
                    List<String> result = getAsrSupportAbility();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_updateLexicon: {
                    data.enforceInterface(DESCRIPTOR);
                    int size = data.readInt();
                    // Uses the same count-prefixed map decoding as init and startRecognize.
                    Map<String, String> p1Map = size >= 0 ? new HashMap<>() : null;
                    IntStream.range(0, size).forEach(i -> {
                        String key = data.readString();
                        String value = data.readString();
                        p1Map.put(key, value);
                    });
                    updateLexicon(p1Map);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writeAudioOnFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] p1Bytes = data.createByteArray();
                    // The flag travels as an int, and any non-zero value reads as true. Proxy
                    // writes only 1 or 0.
                    boolean p2Bool = 0 != data.readInt();
                    writeAudioOnFailed(p1Bytes, p2Bool);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside this interface go to Binder.onTransact, which handles
                    // framework codes and otherwise returns false. That false is what lets a
                    // Proxy's transact fall back to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy class
         */
        private static class Proxy implements ISpeechRecognizer {
            /**
             * Binder of the service. Every call is sent through it, and asBinder hands it back.
             */
            private IBinder mRemote;

            /**
             * One value shared by all Proxy instances in the process. It is written only through
             * Stub.setDefaultImpl and consulted only when a transaction reports it was not
             * handled.
             */
            public static ISpeechRecognizer sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void init(Map<String, String> paramsMap, ISpeechRecognizerListener listener) throws RemoteException {
                // Both parcels come from the framework pool and must be returned with recycle. The
                // finally block does this on every path, including the early return to the
                // fallback and a thrown RemoteException.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null is encoded as -1 so the service can tell it apart from an empty map,
                    // which is written as 0 with no pairs.
                    if (paramsMap == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(paramsMap.size());
                        paramsMap.forEach((k, v) -> {
                            data.writeString(k);
                            data.writeString(v);
                        });
                    }
                    // A null listener is sent as a null binder. Otherwise its binder is sent so
                    // the service can call back into this process.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 makes this a two-way call that blocks until the service has run init
                    // and written the reply.
                    boolean status = mRemote.transact(Stub.TRANSACTION_init, data, reply, 0);
                    // If the service did not handle the code and a fallback is installed, the same
                    // call with the original arguments runs on the fallback, and the reply is
                    // never read. With no fallback, readException runs on whatever reply came
                    // back.
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        ISpeechRecognizer.Stub.getDefaultImpl().init(paramsMap, listener);
                        return;
                    }
                    // Rethrows an exception that the service side wrote into the reply. On normal
                    // completion it just consumes the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startRecognize(Map<String, String> paramsMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (paramsMap == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(paramsMap.size());
                        paramsMap.forEach((k, v) -> {
                            data.writeString(k);
                            data.writeString(v);
                        });
                    }
                    // Like init, this blocks until the service has processed startRecognize, so
                    // recognition parameters are applied before the call returns.
                    boolean status = mRemote.transact(Stub.TRANSACTION_startRecognize, data, reply, 0);
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        ISpeechRecognizer.Stub.getDefaultImpl().startRecognize(paramsMap);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopRecognize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(Stub.TRANSACTION_stopRecognize, data, reply, 0);
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        ISpeechRecognizer.Stub.getDefaultImpl().stopRecognize();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeAudio(byte[] audio, int offset, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The entire array is sent whatever offset and length are, so the parcel size
                    // follows the buffer, not the slice. The service applies the range.
                    data.writeByteArray(audio);
                    data.writeInt(offset);
                    data.writeInt(length);
                    boolean status = mRemote.transact(Stub.TRANSACTION_writeAudio, data, reply, 0);
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        ISpeechRecognizer.Stub.getDefaultImpl().writeAudio(audio, offset, length);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelRecognize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(Stub.TRANSACTION_cancelRecognize, data, reply, 0);
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        ISpeechRecognizer.Stub.getDefaultImpl().cancelRecognize();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0);
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        ISpeechRecognizer.Stub.getDefaultImpl().destroy();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getAsrSupportAbility() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(Stub.TRANSACTION_getAsrSupportAbility, data, reply, 0);
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        // The fallback's list is returned as it is, which for Default is null.
                        return ISpeechRecognizer.Stub.getDefaultImpl().getAsrSupportAbility();
                    }
                    reply.readException();
                    // The list is read only after readException succeeds, matching the service
                    // writing the marker before the list. A null list written by the service comes
                    // back as null.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateLexicon(Map<String, String> paramsMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (paramsMap == null) {
                        data.writeInt(-1);
                    } else {
                        // Entries go out in the map's own iteration order. The service rebuilds
                        // them into a HashMap, so that order is not preserved.
                        data.writeInt(paramsMap.size());
                        paramsMap.forEach((k, v) -> {
                            data.writeString(k);
                            data.writeString(v);
                        });
                    }
                    boolean status = mRemote.transact(Stub.TRANSACTION_updateLexicon, data, reply, 0);
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        ISpeechRecognizer.Stub.getDefaultImpl().updateLexicon(paramsMap);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeAudioOnFailed(byte[] audio, boolean isEnd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(audio);
                    // isEnd is encoded as 1 or 0, and the service side reads any non-zero value as
                    // true.
                    data.writeInt(isEnd ? 1 : 0);
                    boolean status = mRemote.transact(Stub.TRANSACTION_writeAudioOnFailed, data, reply, 0);
                    if (!status && ISpeechRecognizer.Stub.getDefaultImpl() != null) {
                        ISpeechRecognizer.Stub.getDefaultImpl().writeAudioOnFailed(audio, isEnd);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same token that every call writes first, so a caller can tell which
             * interface this proxy speaks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
