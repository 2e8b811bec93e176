package com.hihonor.aipluginengine.nlu.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Client stub of nlu service interface.
 *
 */
public interface INLUService extends android.os.IInterface {
    /**
     * INLUService abstract class.
     */
    abstract class Stub extends android.os.Binder implements INLUService {
        /**
         * The Proxy writes this token and the Stub enforces it. Both processes must use the
         * identical string, or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.hihonor.aipluginengine.nlu.service.INLUService";

        /**
         * The Proxy and the Stub must both use this same transaction code.
         */
        static final int TRANSACTION_executeNluService = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;

        /**
         * INLUService constructor.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Generate inner class from {@link IBinder} instance.
         *
         * @param obj Instance of {@link IBinder} used to generate inner {@link Proxy} class used offer to client.
         * @return {@link Proxy} instance offered to client by which client can access the capabilities
         * of server.
         */
        public static INLUService asInterface(android.os.IBinder obj) {
            // A null binder gives null, not a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            // In the same process the binder is the Stub itself, so it is returned directly and no
            // parceling takes place.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof INLUService) {
                return ((INLUService) iin);
            }
            // Only a binder from another process reaches this line. Every call on the returned
            // object then goes through transact.
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This answers the binder framework's descriptor query.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_executeNluService:
                    // This checks the token that the Proxy writes with writeInterfaceToken before
                    // any arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must match the Proxy's write order exactly: appId, jsonStr,
                    // packageName, then the map.
                    String appId = data.readString();
                    String jsonStr = data.readString();
                    String packageName = data.readString();
                    // Map values are unmarshalled with this class's loader, so they must be types
                    // that a Parcel can write and this loader can resolve.
                    Map extendToPlugin = data.readHashMap(getClass().getClassLoader());
                    // For a call from another process this runs on a binder thread of the serving
                    // process. Whatever it returns, null included, is written back to the caller.
                    String nluResponse = this.executeNluService(appId, jsonStr, packageName, extendToPlugin);
                    // The no-exception header must come before the result, because the Proxy calls
                    // readException and only then readString.
                    reply.writeNoException();
                    reply.writeString(nluResponse);
                    return true;
                default:
            }
            // Unknown codes fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * INLUService InnerClass Class.
         */
        private static class Proxy implements INLUService {
            private android.os.IBinder mRemote;

            /**
             * Proxy constructor.
             *
             * @param remote {@link IBinder} model.
             */
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String executeNluService(String appId, String jsonStr, String packageName, Map extendToPlugin) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both, even when
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(jsonStr);
                    data.writeString(packageName);
                    // Every map value must be a type that Parcel.writeMap accepts, or this throws
                    // before the call is sent.
                    data.writeMap(extendToPlugin);
                    // Flag 0 makes the call synchronous: this thread blocks until the Stub has
                    // filled the reply.
                    mRemote.transact(Stub.TRANSACTION_executeNluService, data, reply, 0);
                    // Any exception the Stub wrote into the reply is rethrown here, so the result
                    // is read only on success.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    /**
     * Execute nlu service.
     *
     * @param appId          name of nlu service.
     * @param jsonStr        data string in Json format.
     * @param packageName    calling package name.
     * @param extendToPlugin extended parameter map.
     * @return nlu response string.
     * @throws RemoteException If the remote call fails.
     */
    String executeNluService(String appId, String jsonStr, String packageName, Map extendToPlugin) throws RemoteException;
}
