/*
 * Defines the speech synthesizer's six calls as a Binder interface with a Stub that dispatches and
 * a Proxy that marshals. init sends initial parameters and an ITtsListener binder. speak and
 * delete send only a map, and cancel and destroy send only the token. isSpeaking is the only call
 * with a result, carried as an int in the reply. Maps use the same size-then-pairs format as the
 * translation session, through this Stub's own writeMap and readMap. speak returns nothing, and
 * the only callback passed across any of these calls is the listener given to init.
 */
package com.hihonor.voicekit.voice.remote.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's speech synthesizer, reached through the "tts_binder" engine binder.
 */
public interface ISpeechSynthesizer extends IInterface {
    void init(Map<String, String> initialParams, ITtsListener ttsListener) throws RemoteException;

    void speak(Map<String, String> params) throws RemoteException;

    boolean isSpeaking() throws RemoteException;

    void cancel() throws RemoteException;

    void delete(Map<String, String> params) throws RemoteException;

    void destroy() throws RemoteException;

    abstract class Stub extends Binder implements ISpeechSynthesizer {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voice.remote.tts.ISpeechSynthesizer";

        /**
         * The six codes run 0 to 5 from FIRST_CALL_TRANSACTION in method order. Inserting or
         * reordering a code without changing both processes would send calls to the wrong method.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_speak = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isSpeaking = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local synthesizer when one exists in this
         * process. Otherwise it returns a Proxy that marshals each call.
         */
        public static ISpeechSynthesizer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISpeechSynthesizer) {
                return (ISpeechSynthesizer) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // The map is read before the listener binder because Proxy.init writes them in
                    // that order.
                    Map<String, String> initialParams = readMap(data);
                    ITtsListener ttsListener = ITtsListener.Stub.asInterface(data.readStrongBinder());
                    init(initialParams, ttsListener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_speak: {
                    data.enforceInterface(DESCRIPTOR);
                    Map<String, String> params = readMap(data);
                    speak(params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSpeaking: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSpeaking();
                    reply.writeNoException();
                    // The boolean travels as 1 or 0 after the no-exception header. The Proxy reads
                    // the header first with readException.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    // delete, like speak, takes only a map. Its contents are left for the subclass
                    // to interpret.
                    Map<String, String> params = readMap(data);
                    delete(params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    destroy();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A map travels as its size, or -1 for null, then key and value of each entry.
         */
        static void writeMap(Parcel data, Map<String, String> map) {
            if (map == null) {
                data.writeInt(-1);
                return;
            }
            data.writeInt(map.size());
            map.forEach((key, value) -> {
                data.writeString(key);
                data.writeString(value);
            });
        }

        static Map<String, String> readMap(Parcel data) {
            // A negative size yields null and 0 yields an empty map. For example, a size of 2
            // reads four strings: key, value, key, value.
            int size = data.readInt();
            if (size < 0) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // Arguments are evaluated left to right, so the key is read before the value,
                // matching writeMap. A duplicate key keeps the later value.
                map.put(data.readString(), data.readString());
            }
            return map;
        }

        private static class Proxy implements ISpeechSynthesizer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void init(Map<String, String> initialParams, ITtsListener ttsListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeMap(data, initialParams);
                    // A null listener is sent as a null binder, and the Stub then passes null to
                    // init.
                    data.writeStrongBinder(ttsListener != null ? ttsListener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_init, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void speak(Map<String, String> params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeMap(data, params);
                    mRemote.transact(Stub.TRANSACTION_speak, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSpeaking() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSpeaking, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, which covers the 1 that the Stub writes for
                    // true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // cancel sends only the token and waits for the reply, so a failure raised by
                    // the synthesizer's cancel is rethrown by readException.
                    mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void delete(Map<String, String> params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same map format as speak, so the Stub reads it back with readMap.
                    Stub.writeMap(data, params);
                    mRemote.transact(Stub.TRANSACTION_delete, data, reply, 0);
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
                    // destroy sends only the token. Both parcels are still recycled in finally if
                    // the call throws.
                    mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
