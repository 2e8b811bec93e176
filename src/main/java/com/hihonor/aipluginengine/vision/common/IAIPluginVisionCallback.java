/*
 * Binder IPC contract for delivering a vision result Bundle or an error code back to a caller. The
 * sending side gets an object from Stub.asInterface: the local implementation itself when it is in
 * the same process, otherwise a Proxy that writes each call into a Parcel and transacts it. The
 * receiving side extends Stub, whose onTransact decodes the Parcel and calls the matching onResult
 * or onError. Both sides must agree on the descriptor and the transaction codes. A process-wide
 * default implementation can take calls the remote does not recognise.
 */
package com.hihonor.aipluginengine.vision.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An interface class for IPC communication of AIPluginVisionCallback type.
 */
public interface IAIPluginVisionCallback extends IInterface {

    /**
     * VisionCallback is implemented at application side, callback on specified thread once AI plugin return
     * the identify result.
     *
     * @param resultBundle indicates the identified result data.
     * @throws RemoteException while exception occurs.
     */
    void onResult(Bundle resultBundle) throws RemoteException;

    /**
     * Notify the app about an error.
     *
     * @param errorCode error code.
     * @throws RemoteException while exception occurs.
     */
    void onError(int errorCode) throws RemoteException;

    /**
     * Default implementation for IAIPluginVisionCallback.
     */
    class Default implements IAIPluginVisionCallback {
        /**
         * These methods do nothing, and asBinder returns null, so this object cannot be sent
         * across processes.
         */
        @Override
        public void onResult(Bundle resultBundle) throws RemoteException {
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IAIPluginVisionCallback {
        private static final String DESCRIPTOR = "com.hihonor.aipluginengine.vision.common"
                + ".IAIPluginVisionCallback";

        /**
         * stub constructor.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly, letting asInterface skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAIPluginVisionCallback interface.
         *
         * @param obj IBinder object
         * @return IAIPluginVisionCallback interface.
         */
        public static IAIPluginVisionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IAIPluginVisionCallback) {
                return (IAIPluginVisionCallback) iInterface;
            }
            // A remote binder has no local interface, so calls to it are marshalled through a
            // Proxy.
            return new IAIPluginVisionCallback.Stub.Proxy(obj);
        }

        /**
         * set the default implement.
         *
         * @param impl IAIPluginVisionCallback impl
         * @return true, if set default implement.
         */
        public static boolean setDefaultImpl(IAIPluginVisionCallback impl) {
            // The default can be set only once, and a second non-null set throws. Passing null
            // returns false and leaves the slot empty, so a later call may still set it.
            if (IAIPluginVisionCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IAIPluginVisionCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * obtain default implement.
         *
         * @return sDefaultImpl IAIPluginVisionCallback global static instance.
         */
        public static IAIPluginVisionCallback getDefaultImpl() {
            return IAIPluginVisionCallback.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int id, Parcel intent, Parcel parcel, int i) throws RemoteException {
            switch (id) {
                case TRANSACTION_onResult:
                    // Throws unless the caller wrote the same interface token, which Proxy writes
                    // first with writeInterfaceToken.
                    intent.enforceInterface(DESCRIPTOR);
                    Bundle arg;
                    // Reads the presence flag that Proxy writes before the Bundle: 0 means null,
                    // and any other value means a Bundle follows.
                    if (intent.readInt() != 0) {
                        arg = Bundle.CREATOR.createFromParcel(intent);
                    } else {
                        arg = null;
                    }
                    onResult(arg);
                    parcel.writeNoException();
                    // The Bundle is written back into the reply after onResult, so changes the
                    // implementation made to it reach the caller, where Proxy reads them into the
                    // Bundle it sent.
                    if (arg != null) {
                        parcel.writeInt(1);
                        arg.writeToParcel(parcel, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        parcel.writeInt(0);
                    }
                    return true;
                case TRANSACTION_onError:
                    intent.enforceInterface(DESCRIPTOR);
                    int errorCode = intent.readInt();
                    onError(errorCode);
                    parcel.writeNoException();
                    return true;
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    parcel.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(id, intent, parcel, i);
            }
        }

        /**
         * Codes must stay in step on both sides: onResult uses the first call code and onError the
         * next, so reordering them routes calls to the wrong method.
         */
        static final int TRANSACTION_onResult = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = FIRST_CALL_TRANSACTION + 1;

        /**
         * Proxy that forwards calls to the remote IAIPluginVisionCallback.
         */
        private static class Proxy implements IAIPluginVisionCallback {
            private IBinder mRemote;

            /**
             * Process-wide fallback shared by all proxies, set through Stub.setDefaultImpl.
             */
            public static IAIPluginVisionCallback sDefaultImpl;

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
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call that waits for the reply. False means the
                    // remote did not handle the code, and the default implementation then takes
                    // the call if one is set.
                    boolean status = mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResult(bundle);
                        return;
                    }
                    // Rethrows any exception the remote side recorded, before any reply data is
                    // read.
                    reply.readException();
                    // A non-zero flag means the remote wrote the Bundle back, and it is read into
                    // the caller's own Bundle, replacing its contents.
                    if (0 != reply.readInt()) {
                        bundle.readFromParcel(reply);
                    }
                } finally {
                    // Both parcels go back to the pool on every path, including the
                    // default-implementation return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    boolean status = mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onError(errorCode);
                        return;
                    }
                    // No reply data follows for onError, only the exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
