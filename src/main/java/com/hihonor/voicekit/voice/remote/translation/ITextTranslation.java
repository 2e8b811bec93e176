/*
 * Defines a translation session as a Binder interface with a Stub that dispatches calls and a
 * Proxy that marshals them. init and detect each send a string map and a listener binder, and the
 * session answers through that listener rather than through a return value. destroy sends only the
 * token. Maps travel through writeMap and readMap. Listeners travel as strong binders, which the
 * Stub turns back into callable objects with ITranslationListener.Stub.asInterface or
 * IDetectListener.Stub.asInterface. In this code, session objects are obtained from ITranslation's
 * createTextTranslation reply.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * One text translation session of the engine: init, then language detection.
 */
public interface ITextTranslation extends IInterface {
    void init(Map<String, String> params, ITranslationListener listener) throws RemoteException;

    void detect(Map<String, String> params, IDetectListener listener) throws RemoteException;

    void destroy() throws RemoteException;

    abstract class Stub extends Binder implements ITextTranslation {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voice.remote.translation.ITextTranslation";

        /**
         * The codes run 0, 1, 2 from FIRST_CALL_TRANSACTION in method order, and the caller and
         * the session process must agree on them.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_detect = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local session when one is found in this process.
         * Otherwise it returns a Proxy.
         */
        public static ITextTranslation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITextTranslation) {
                return (ITextTranslation) iin;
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
                    // The map is read before the listener binder because the Proxy writes them in
                    // that order. Swapping either side desynchronizes the parcel.
                    Map<String, String> params = readMap(data);
                    // A null binder from the Proxy comes back as a null listener, because
                    // asInterface returns null for null.
                    ITranslationListener listener = ITranslationListener.Stub.asInterface(data.readStrongBinder());
                    init(params, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_detect: {
                    data.enforceInterface(DESCRIPTOR);
                    Map<String, String> params = readMap(data);
                    IDetectListener listener = IDetectListener.Stub.asInterface(data.readStrongBinder());
                    detect(params, listener);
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
            int size = data.readInt();
            // Any negative size, not only -1, yields null, while 0 yields an empty map. A size
            // that does not match the number of pairs written would misread every later value.
            if (size < 0) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key string is read before the
                // value string, matching writeMap. A repeated key keeps its last value.
                map.put(data.readString(), data.readString());
            }
            return map;
        }

        private static class Proxy implements ITextTranslation {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void init(Map<String, String> params, ITranslationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeMap(data, params);
                    // A null listener is sent as a null binder, and the Stub then passes null on
                    // to init.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_init, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void detect(Map<String, String> params, IDetectListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeMap(data, params);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_detect, data, reply, 0);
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
                    // destroy carries no arguments beyond the token. readException still surfaces
                    // any failure the session reports.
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
