/*
 * Defines a binder IPC contract through which a client obtains two further binders from a central
 * service: one with no arguments and one selected by an engine id. A server subclasses Stub and
 * implements both methods, and Stub.onTransact dispatches incoming calls by transaction code,
 * writing the returned binder into the reply. Clients call Stub.asInterface, which returns the
 * local object when the binder is in the same process and otherwise wraps it in Proxy to marshal
 * each call. A fallback implementation such as Default can be registered once through
 * setDefaultImpl and is used when a remote transact reports a call as unhandled.
 */
package com.hihonor.aipluginengine.pdk.central;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * pluginCentral接口
 */
public interface ICoreService extends IInterface {
    IBinder getReportCoreBinder() throws RemoteException;

    IBinder getSplitBinder(int engineId) throws RemoteException;

    /**
     * Fallback that returns null from every method, including asBinder, so it carries no binder of
     * its own.
     */
    class Default implements ICoreService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public IBinder getReportCoreBinder() throws RemoteException {
            return null;
        }

        @Override
        public IBinder getSplitBinder(int engineId) throws RemoteException {
            return null;
        }
    }

    abstract class Stub extends Binder implements ICoreService {
        /**
         * These codes must match the literals 1 and 2 used in onTransact and in Proxy, since both
         * ends of the call match on them.
         */
        static final int TRANSACTION_getReportCoreBinder = 1;
        static final int TRANSACTION_getSplitBinder = 2;
        /**
         * Interface token written first into every request and checked on the server, so client
         * and server must use the same string.
         */
        private static final String DESCRIPTOR = "com.hihonor.aipluginengine.pdk.central.ICoreService";

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface on this binder return this object,
            // so asInterface skips Proxy for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (ICoreService) (
                        iin != null && iin instanceof ICoreService ?
                                (ICoreService) iin : new Proxy(obj));
            }
        }

        /**
         * The fallback is process-wide and shared by all Proxy instances; any call after one is
         * set throws, and passing null while none is set returns false and registers nothing.
         */
        public static boolean setDefaultImpl(ICoreService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ICoreService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // Throws SecurityException if the request's interface token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reportCoreBinder = this.getReportCoreBinder();
                    // The no-exception marker must come before the payload because Proxy calls
                    // readException before readStrongBinder.
                    reply.writeNoException();
                    reply.writeStrongBinder(reportCoreBinder);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the engine id that Proxy.getSplitBinder writes right after the token.
                    IBinder splitBinder = this.getSplitBinder(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(splitBinder);
                    return true;
                // Answers a descriptor query with DESCRIPTOR, without checking an interface token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICoreService {
            /**
             * Static, so it is shared by every Proxy, and it is set only through
             * Stub.setDefaultImpl.
             */
            public static ICoreService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public IBinder getReportCoreBinder() throws RemoteException {
                Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                IBinder result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    boolean handled = this.mRemote.transact(1, data,
                            reply, 0);
                    // When the remote reports the code as unhandled and a fallback exists, the
                    // fallback's result is returned, and the finally block still recycles both
                    // parcels.
                    if (!handled && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getReportCoreBinder();
                        return result;
                    }

                    // Rethrows any exception the server wrote into the reply before the binder is
                    // read.
                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IBinder getSplitBinder(int engineId) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The engine id follows the token, in the order onTransact reads it.
                    data.writeInt(engineId);
                    boolean handled = this.mRemote.transact(2, data, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getSplitBinder(engineId);
                        return result;
                    }

                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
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
}
