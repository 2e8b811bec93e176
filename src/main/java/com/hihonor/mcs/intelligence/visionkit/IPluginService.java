/*
 * Defines a Binder interface through which a client asks a remote plugin service for a binder per
 * engine name, checks whether a named vision plugin can be updated, and starts such an update,
 * with results sent back through callback binders. A caller turns a raw IBinder into this
 * interface with Stub.asInterface, which gives the in-process object when there is one and a Proxy
 * otherwise. Each Proxy method writes the interface token and its arguments into a Parcel, sends
 * them under a fixed transaction code and reads the reply. On the service side Stub.onTransact
 * reads the same fields in the same order, calls the implementation and writes the result back.
 */
package com.hihonor.mcs.intelligence.visionkit;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPluginService extends IInterface {
    /**
     * Each Proxy call writes this token first and each Stub transaction checks it, so both
     * processes must use the same string or the interface check fails.
     */
    public static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.visionkit.IPluginService";

    IBinder getSplitBinderByEngineName(String engineName) throws RemoteException;

    Bundle searchVisionPluginUpdateAble(String name, IVisionPluginSearchCallback callback) throws RemoteException;

    Bundle updateVisionPlugin(String name, IVisionPluginUpdateCallback callback, boolean flag) throws RemoteException;

    public static abstract class Stub extends Binder implements IPluginService {
        /**
         * Proxy and Stub share these codes; changing one on only one side would route a call to
         * the wrong method or to super.onTransact.
         */
        static final int TRANSACTION_getSplitBinderByEngineName = 1;
        static final int TRANSACTION_searchVisionPluginUpdateAble = 2;
        static final int TRANSACTION_updateVisionPlugin = 3;

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it for callers in the same process.
            attachInterface(this, IPluginService.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local object is registered under DESCRIPTOR
         * gives that object directly, with no marshalling. Any other binder is wrapped in a Proxy
         * that sends each call across processes.
         */
        public static IPluginService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IPluginService.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IPluginService)) {
                return new Proxy(binder);
            }
            return (IPluginService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each branch reads its arguments in exactly the order the matching Proxy method wrote
         * them, writes the no-exception header and then the result, and returns true; unknown
         * codes fall through to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user transaction range must carry this interface's token
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IPluginService.DESCRIPTOR);
            }
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                boolean flag = false;
                if (code != TRANSACTION_getSplitBinderByEngineName) {
                    if (code != TRANSACTION_searchVisionPluginUpdateAble) {
                        if (code != TRANSACTION_updateVisionPlugin) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        String name = data.readString();
                        IVisionPluginUpdateCallback callback = IVisionPluginUpdateCallback.Stub.asInterface(data.readStrongBinder());
                        // Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value
                        // read here becomes true.
                        if (data.readInt() != 0) {
                            flag = true;
                        }
                        Bundle updateVisionPlugin = updateVisionPlugin(name, callback, flag);
                        reply.writeNoException();
                        // The result Bundle may be null; writeTypedObject then sends only a 0
                        // marker, which the Proxy's readTypedObject turns back into null.
                        _Parcel.writeTypedObject(reply, updateVisionPlugin, 1);
                    } else {
                        // Java evaluates arguments left to right, so the name is read before the
                        // callback binder, matching the order the Proxy writes them.
                        Bundle searchVisionPluginUpdateAble = searchVisionPluginUpdateAble(data.readString(), IVisionPluginSearchCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, searchVisionPluginUpdateAble, 1);
                    }
                } else {
                    IBinder splitBinderByEngineName = getSplitBinderByEngineName(data.readString());
                    reply.writeNoException();
                    // A null engine binder goes out as a null reference, and the Proxy's
                    // readStrongBinder returns null for it.
                    reply.writeStrongBinder(splitBinderByEngineName);
                }
                return true;
            }
            reply.writeString(IPluginService.DESCRIPTOR);
            return true;
        }

        /**
         * Client-side implementation that holds the remote binder and turns each interface call
         * into a blocking transaction.
         */
        private static class Proxy implements IPluginService {
            private IBinder mRemote;

            public String getInterfaceDescriptor() {
                return IPluginService.DESCRIPTOR;
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Writes the token and then the engine name, and sends with flags 0 so the call waits
             * for the reply. readException rethrows any exception the service recorded before the
             * binder is read.
             */
            public IBinder getSplitBinderByEngineName(String engineName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IPluginService.DESCRIPTOR);
                    data.writeString(engineName);
                    this.mRemote.transact(TRANSACTION_getSplitBinderByEngineName, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle searchVisionPluginUpdateAble(String name, IVisionPluginSearchCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IPluginService.DESCRIPTOR);
                    data.writeString(name);
                    // A null callback is written as a null binder, which Stub.asInterface on the
                    // service side turns back into null.
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_searchVisionPluginUpdateAble, data, reply, 0);
                    reply.readException();
                    return (Bundle) _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Follows the same steps as the search call and then adds the flag as 1 or 0. The
             * field order of name, callback and flag must stay aligned with the reads in
             * onTransact.
             */
            public Bundle updateVisionPlugin(String name, IVisionPluginUpdateCallback callback, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IPluginService.DESCRIPTOR);
                    data.writeString(name);
                    data.writeStrongInterface(callback);
                    data.writeInt(flag ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_updateVisionPlugin, data, reply, 0);
                    reply.readException();
                    return (Bundle) _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation whose methods do nothing and return null, usable where an IPluginService is
     * required but no service is bound.
     */
    public static class Default implements IPluginService {
        public IBinder asBinder() {
            return null;
        }

        public IBinder getSplitBinderByEngineName(String engineName) throws RemoteException {
            return null;
        }

        public Bundle searchVisionPluginUpdateAble(String name, IVisionPluginSearchCallback callback) throws RemoteException {
            return null;
        }

        public Bundle updateVisionPlugin(String name, IVisionPluginUpdateCallback callback, boolean flag) throws RemoteException {
            return null;
        }
    }

    /**
     * readTypedObject and writeTypedObject must be used as a pair on the two ends: replies from
     * the Stub pass flags 1 to writeToParcel and requests pass 0.
     */
    public static class _Parcel {
        // A leading int marks whether an object follows (non-zero) or null (zero)
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
