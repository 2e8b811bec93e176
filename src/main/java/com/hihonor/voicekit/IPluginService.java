/*
 * Defines a binder contract with one call that looks up another IBinder by engine name. A service
 * extends Stub, whose onTransact reads the interface token and the name, calls the implementation,
 * then writes the no-exception marker and the returned binder. Clients call Stub.asInterface and
 * get either the same-process object or a Proxy that writes the token and name, transacts with
 * code 1 and reads the reply in that order. A fallback set through setDefaultImpl is used only
 * when a transaction goes unhandled.
 */
package com.hihonor.voicekit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPluginService extends IInterface {
    IBinder getSplitBinderByEngineName(String engineName) throws RemoteException;

    abstract class Stub extends Binder implements IPluginService {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.IPluginService";
        static final int TRANSACTION_getSplitBinderByEngineName = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder registered in this process under DESCRIPTOR by
         * the Stub constructor is returned directly, so calls skip parceling. Any other binder
         * gets a new Proxy.
         */
        public static IPluginService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);

            if (queryLocalInterface != null && queryLocalInterface instanceof IPluginService) {
                return (IPluginService) queryLocalInterface;
            }

            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getSplitBinderByEngineName) {
                // INTERFACE_TRANSACTION is the binder interface-descriptor query code; answering it
                // with DESCRIPTOR lets callers check which interface this binder implements.
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }

                reply.writeString(DESCRIPTOR);
                return true;
            }

            // enforceInterface rejects a request whose leading token is not DESCRIPTOR. The token
            // must be read before the name because Proxy writes it first.
            data.enforceInterface(DESCRIPTOR);
            IBinder aidlService = getSplitBinderByEngineName(data.readString());
            reply.writeNoException();
            reply.writeStrongBinder(aidlService);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPluginService {
            private IBinder iBinder;

            public static IPluginService sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.iBinder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return iBinder;
            }

            @Override
            public IBinder getSplitBinderByEngineName(String engineName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineName);

                    // transact returns false when the call was not handled. Only then, and only if
                    // a default implementation was set, is the call redirected to it instead of
                    // reading the reply.
                    if (iBinder.transact(Stub.TRANSACTION_getSplitBinderByEngineName, data, reply, 0)
                            || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }

                    return Stub.getDefaultImpl().getSplitBinderByEngineName(engineName);
                } finally {
                    // Both parcels came from the pool through obtain and are returned on every
                    // path, including the fallback return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * After a non-null value is stored, any further call throws. Passing null stores nothing
         * and returns false, so a later call is still allowed.
         */
        public static boolean setDefaultImpl(IPluginService iPluginService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            if (iPluginService != null) {
                Proxy.sDefaultImpl = iPluginService;
                return true;
            }

            return false;
        }

        public static IPluginService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements IPluginService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public IBinder getSplitBinderByEngineName(String engineName) throws RemoteException {
            return null;
        }
    }
}
