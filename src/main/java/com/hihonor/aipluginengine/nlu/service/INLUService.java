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
            if (obj == null) {
                return null;
            }
            // In the same process the binder is the Stub itself, so it is returned directly and no
            // parceling takes place.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof INLUService) {
                return ((INLUService) iin);
            }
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

        /**
         * Set default impl of {@link INLUService}.
         *
         * @param impl {@link INLUService} instance.
         * @return True if success set {@code impl} to {@link Proxy#sDefaultImpl} as default impl.
         * False if {@code impl} is null.
         */
        public static boolean setDefaultImpl(INLUService impl) {
            // The default impl may only be set once per process.
            if (INLUService.Stub.Proxy.sDefaultImpl != null) {
                // A null impl returns false without storing anything, so a later non-null call is
                // still accepted.
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                INLUService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Get default impl of {@link INLUService}.
         *
         * @return Default impl of {@link INLUService}.
         */
        public static INLUService getDefaultImpl() {
            return INLUService.Stub.Proxy.sDefaultImpl;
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

            /**
             * This is shared by every Proxy in the process and is consulted only when transact
             * reports that the call was not handled.
             */
            public static INLUService sDefaultImpl;

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String executeNluService(String appId, String jsonStr, String packageName, Map extendToPlugin) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(jsonStr);
                    data.writeString(packageName);
                    data.writeMap(extendToPlugin);
                    // When transact returns false and a default impl is set, the call is answered
                    // by that impl and the reply is never read. With no default impl, the reply is
                    // read as usual.
                    boolean status = mRemote.transact(Stub.TRANSACTION_executeNluService, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().executeNluService(appId, jsonStr, packageName, extendToPlugin);
                    }
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels are taken from the pool, so they are returned here on every
                    // path, including the early return and exceptions.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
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

    /**
     * Default impl of {@link INLUService}.
     */
    class Default implements INLUService {
        @Override
        public android.os.IBinder asBinder() {
            // This gives a null binder and a null response for every call.
            return null;
        }

        @Override
        public String executeNluService(String appId, String jsonStr, String packageName, Map extendToPlugin) throws RemoteException {
            return null;
        }
    }
}
