/*
 * Defines a Binder IPC contract for a vision engine that can be prepared, fed frames with a
 * callback, configured, queried for its abilities, given a client binder, and released. On the
 * service side, Stub turns each incoming transaction code into a call on the abstract methods and
 * writes the result into the reply parcel. On the client side, Proxy writes the arguments into a
 * parcel in the same order and sends it over the remote binder. asInterface decides whether a
 * caller gets the local object directly or a Proxy around a remote binder. A process-wide fallback
 * set through setDefaultImpl handles calls that the remote side reports as unhandled, and Default
 * supplies no-op answers.
 */
package com.hihonor.aipluginengine.vision.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * basic interface for processing frames through a remote vision engine <br>
 */
public interface IAIPluginVisionEngine extends IInterface {
    /**
     * prepare model algorithm
     *
     * @return initial status
     * @throws RemoteException remote exception
     */
    int prepare() throws RemoteException;

    /**
     * frame process
     *
     * @param bundle frame data
     * @param callback  listen for processing result
     * @throws RemoteException remote exception
     */
    void process(Bundle bundle, IAIPluginVisionCallback callback) throws RemoteException;

    /**
     * release algorithm resource
     *
     * @return working status
     * @throws RemoteException remote exception
     */
    int release() throws RemoteException;

    /**
     * get algorithm ability and parameter information
     *
     * @return Bundle mutual data
     * @throws RemoteException remote exception
     */
    Bundle getAbility() throws RemoteException;

    /**
     * set algorithm input parameters
     *
     * @param bundle mutual data
     * @throws RemoteException remote exception
     */
    void setConfiguration(Bundle bundle) throws RemoteException;

    /**
     * set the client binder that receives algorithm output
     *
     * @param clientBinder listener to receive results
     * @throws RemoteException remote exception
     */
    void setClientBinder(IBinder clientBinder) throws RemoteException;

    /**
     * default implementation
     */
    class Default implements IAIPluginVisionEngine {
        /**
         * Returns null because a Default instance is not backed by any binder, so it has nothing
         * to hand to another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * Reports status 0 without doing any work; release below does the same.
         */
        @Override
        public int prepare() throws RemoteException {
            return 0;
        }

        @Override
        public void process(Bundle bundle, IAIPluginVisionCallback callback) throws RemoteException {
        }

        @Override
        public int release() throws RemoteException {
            return 0;
        }

        /**
         * Returns null, so a caller gets no ability bundle at all from this implementation.
         */
        @Override
        public Bundle getAbility() throws RemoteException {
            return null;
        }

        @Override
        public void setConfiguration(Bundle bundle) throws RemoteException {
        }

        @Override
        public void setClientBinder(IBinder binder) throws RemoteException {
        }
    }

    /**
     * internal stub class
     */
    abstract class Stub extends Binder implements IAIPluginVisionEngine {
        /**
         * Proxy writes this token at the start of every request, and each Stub case checks it with
         * enforceInterface, which throws SecurityException on a mismatch, so both sides must use
         * the identical string.
         */
        private static final String DESCRIPTOR
                = "com.hihonor.aipluginengine.vision.common.IAIPluginVisionEngine";

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION (1), so for example process is 2 and
         * setClientBinder is 6; client and service must agree on this numbering, so reordering or
         * inserting methods changes what a peer built against the old codes would call.
         */
        static final int TRANSACTION_prepare = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_process = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getAbility = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_setConfiguration = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_setClientBinder = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * construction method
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it in the
            // same process, which is what lets asInterface skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder owned by this process gives its own implementation so
         * calls are direct, and any other binder is wrapped in a Proxy that marshals every call.
         */
        public static IAIPluginVisionEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IAIPluginVisionEngine)) {
                return ((IAIPluginVisionEngine) iin);
            }
            return new IAIPluginVisionEngine.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the exact order Proxy wrote them,
         * calls the implementation, then writes the no-exception header before any return value,
         * which Proxy reads back in that same order.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // The interface-descriptor query is answered with the descriptor and needs no
                // token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_prepare:
                    data.enforceInterface(descriptor);
                    int initStatus = this.prepare();
                    reply.writeNoException();
                    reply.writeInt(initStatus);
                    return true;
                case TRANSACTION_process:
                    data.enforceInterface(descriptor);
                    Bundle videoStream;
                    // A leading int of 0 stands for a null bundle and any other value means a
                    // bundle follows; Proxy.process writes 1 or 0 for this.
                    if (0 != data.readInt()) {
                        videoStream = ((Bundle.CREATOR.createFromParcel(data)));
                    } else {
                        videoStream = null;
                    }
                    // The callback binder is wrapped the same way as in asInterface, so a null
                    // binder becomes a null callback.
                    IAIPluginVisionCallback callback = IAIPluginVisionCallback.Stub.asInterface((data.readStrongBinder()));
                    this.process(videoStream, callback);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(descriptor);
                    int releaseStatus = this.release();
                    reply.writeNoException();
                    reply.writeInt(releaseStatus);
                    return true;
                case TRANSACTION_getAbility:
                    data.enforceInterface(descriptor);
                    Bundle result = this.getAbility();
                    reply.writeNoException();
                    // Mirrors the argument convention: 1 followed by the bundle, or 0 alone for
                    // null, which Proxy.getAbility decodes.
                    if ((result != null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_setConfiguration:
                    data.enforceInterface(descriptor);
                    Bundle resultParams;
                    if (0 != data.readInt()) {
                        resultParams = ((Bundle.CREATOR.createFromParcel(data)));
                    } else {
                        resultParams = null;
                    }
                    this.setConfiguration(resultParams);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setClientBinder:
                    data.enforceInterface(descriptor);
                    // Unlike the callback in process, this binder is handed to the implementation
                    // raw, without being wrapped in an interface.
                    IBinder clientBinder = data.readStrongBinder();
                    this.setClientBinder(clientBinder);
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Unknown codes go to Binder.onTransact, which returns false for codes it does not
            // handle; a Proxy seeing that false result switches to the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stores a fallback shared by every Proxy in the process; it can be set once, a later call
         * after a non-null value throws, and passing null returns false and leaves the slot empty
         * so a later call may still set it.
         */
        public static boolean setDefaultImpl(IAIPluginVisionEngine impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAIPluginVisionEngine getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Runs in the client process and holds only the remote binder; every method builds a fresh
         * request, so an instance keeps no per-call state.
         */
        private static class Proxy implements IAIPluginVisionEngine {
            private IBinder mRemote;

            /**
             * Consulted only when transact returns false, meaning the remote side did not handle
             * the code; a remote exception does not trigger it.
             */
            public static IAIPluginVisionEngine sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int prepare() throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they are
                // returned on a normal result, on the fallback return and on an exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a synchronous call that blocks until the service has
                    // filled in the reply.
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_prepare, data, reply, 0);
                    if ((!status) && (Stub.getDefaultImpl() != null)) {
                        return Stub.getDefaultImpl().prepare();
                    }
                    // The exception header precedes the result, so it must be read first; it
                    // rethrows an exception the service wrote instead of reading it as the status
                    // int.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void process(Bundle data, IAIPluginVisionCallback callback) throws RemoteException {
                Parcel current = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    current.writeInterfaceToken(DESCRIPTOR);
                    // The null marker, the bundle and then the callback binder are written in the
                    // order Stub reads them for TRANSACTION_process.
                    if (data != null) {
                        current.writeInt(1);
                        data.writeToParcel(current, 0);
                    } else {
                        current.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the service turns back into
                    // a null callback.
                    current.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    boolean isSuccess = this.mRemote.transact(Stub.TRANSACTION_process, current, reply, 0);
                    if ((!isSuccess) && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().process(data, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    current.recycle();
                }
            }

            @Override
            public int release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_release, data, reply, 0);
                    if ((!status) && (Stub.getDefaultImpl() != null)) {
                        return Stub.getDefaultImpl().release();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getAbility() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The bundle is created from the reply before finally recycles the reply, and
                // returned only after that.
                Bundle result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_getAbility, data, reply, 0);
                    if ((!status) && (Stub.getDefaultImpl() != null)) {
                        return Stub.getDefaultImpl().getAbility();
                    }
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = ((Bundle.CREATOR.createFromParcel(reply)));
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setConfiguration(Bundle bundle) throws RemoteException {
                Parcel current = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    current.writeInterfaceToken(DESCRIPTOR);
                    // Same 1-or-0 null marker that Stub reads before creating the configuration
                    // bundle.
                    if (bundle != null) {
                        current.writeInt(1);
                        bundle.writeToParcel(current, 0);
                    } else {
                        current.writeInt(0);
                    }
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_setConfiguration, current, reply, 0);
                    if ((!status) && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().setConfiguration(bundle);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    current.recycle();
                }
            }

            @Override
            public void setClientBinder(IBinder binder) throws RemoteException {
                Parcel current = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    current.writeInterfaceToken(DESCRIPTOR);
                    // The binder is written as is; a null binder is sent as null.
                    current.writeStrongBinder(binder);
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_setClientBinder, current, reply, 0);
                    if ((!status) && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().setClientBinder(binder);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    current.recycle();
                }
            }
        }
    }
}
