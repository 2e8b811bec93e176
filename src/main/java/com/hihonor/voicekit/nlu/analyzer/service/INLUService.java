/*
 * A hand-written Binder interface for one remote call. It sends a service name, JSON text, the
 * calling package, a string map and a callback binder, and returns a string. Callers get an
 * implementation through Stub.asInterface: a binder from this process yields the local Stub, and
 * any other binder is wrapped in Proxy, which marshals the arguments. Stub.onTransact unmarshals
 * them in the same order and calls the concrete implementation. Both sides share writeMap and
 * readMap, so the map encoding stays in step.
 */
package com.hihonor.voicekit.nlu.analyzer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's central control NLU, reached through the "central_control_nlu_binder" engine binder. The
 * reply is a JSON string; the engine may also report through the callback binder, an
 * NluAnalyzerCallbackAdapter.
 */
public interface INLUService extends IInterface {
    String executeNluServiceWithCallback(String serviceName, String jsonText, String packageName, Map<String, String> params, IBinder callback) throws RemoteException;

    /**
     * This is the receiving side. A subclass implements executeNluServiceWithCallback, and the
     * constructor registers it under DESCRIPTOR so that queryLocalInterface finds it within the
     * same process.
     */
    abstract class Stub extends Binder implements INLUService {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.nlu.analyzer.service.INLUService";

        /**
         * Proxy and onTransact must agree on this code.
         */
        static final int TRANSACTION_executeNluServiceWithCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INLUService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder lives in this
            // process, which lets local callers skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INLUService) {
                return (INLUService) iin;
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
                case TRANSACTION_executeNluServiceWithCallback: {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR with a
                    // SecurityException, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    String jsonText = data.readString();
                    String packageName = data.readString();
                    // The reads follow the order of the writes in Proxy: three strings, the map,
                    // then the binder. Reordering either side would shift every later field.
                    Map<String, String> params = readMap(data);
                    IBinder callback = data.readStrongBinder();
                    String result = executeNluServiceWithCallback(serviceName, jsonText, packageName, params, callback);
                    reply.writeNoException();
                    reply.writeString(result);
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
            // A negative size, as written for a null map, returns null rather than an empty map,
            // so the implementation sees the caller's null.
            int size = data.readInt();
            if (size < 0) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            // Each key is read before its value because Java evaluates put's arguments left to
            // right.
            for (int i = 0; i < size; i++) {
                map.put(data.readString(), data.readString());
            }
            return map;
        }

        private static class Proxy implements INLUService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String executeNluServiceWithCallback(String serviceName, String jsonText, String packageName, Map<String, String> params, IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeString(jsonText);
                    data.writeString(packageName);
                    Stub.writeMap(data, params);
                    data.writeStrongBinder(callback);
                    // Flag 0 makes the call two-way, so transact blocks until the remote side has
                    // written the reply.
                    mRemote.transact(Stub.TRANSACTION_executeNluServiceWithCallback, data, reply, 0);
                    // Rethrows any exception the remote implementation reported in the reply,
                    // before the result string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
