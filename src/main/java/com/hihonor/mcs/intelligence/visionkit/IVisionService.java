/*
 * Defines the Binder interface of a vision processing service. prepare and process take a request
 * Bundle and a callback, release and cancel take a Bundle and return an int, and getAbility
 * returns a Bundle. Clients get an instance with Stub.asInterface, which gives the in-process
 * object when there is one and a Proxy otherwise. Each Proxy method writes the interface token, a
 * nullable Bundle behind a presence marker and, for prepare and process, the callback binder, then
 * makes a blocking transaction. Stub.onTransact reads the same fields in the same order, calls the
 * implementation and writes any result after the no-exception header.
 */
package com.hihonor.mcs.intelligence.visionkit;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVisionService extends IInterface {
    public static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.visionkit.IVisionService";

    int cancel(Bundle bundle) throws RemoteException;

    Bundle getAbility() throws RemoteException;

    void prepare(Bundle bundle, IVisionServiceCallback callback) throws RemoteException;

    void process(Bundle bundle, IVisionServiceCallback callback) throws RemoteException;

    int release(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IVisionService {
        /**
         * Codes do not follow declaration order: prepare is 1 and getAbility is 5. Each value must
         * match between Proxy and Stub, and renumbering breaks peers built with the old numbers.
         */
        static final int TRANSACTION_cancel = 4;
        static final int TRANSACTION_getAbility = 5;
        static final int TRANSACTION_prepare = 1;
        static final int TRANSACTION_process = 2;
        static final int TRANSACTION_release = 3;

        public Stub() {
            attachInterface(this, IVisionService.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder registered in this process under DESCRIPTOR gives
         * that object and skips marshalling. Any other binder gives a Proxy.
         */
        public static IVisionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IVisionService.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IVisionService)) {
                return new Proxy(binder);
            }
            return (IVisionService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user transaction range must carry this interface's token
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IVisionService.DESCRIPTOR);
            }
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                // Each branch reads the Bundle marker first and then, for prepare and process, the
                // callback binder, the order the Proxy writes them. A 0 marker hands the
                // implementation a null Bundle.
                if (code == TRANSACTION_prepare) {
                    prepare((Bundle) _Parcel.readTypedObject(data, Bundle.CREATOR), IVisionServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                } else if (code == TRANSACTION_process) {
                    process((Bundle) _Parcel.readTypedObject(data, Bundle.CREATOR), IVisionServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                } else if (code == TRANSACTION_release) {
                    int release = release((Bundle) _Parcel.readTypedObject(data, Bundle.CREATOR));
                    reply.writeNoException();
                    // The int result follows the no-exception header, which is where Proxy.release
                    // reads it after readException.
                    reply.writeInt(release);
                } else if (code == TRANSACTION_cancel) {
                    int cancel = cancel((Bundle) _Parcel.readTypedObject(data, Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(cancel);
                } else if (code != TRANSACTION_getAbility) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    Bundle ability = getAbility();
                    reply.writeNoException();
                    // A null ability Bundle goes out as a 0 marker, and the Proxy reads it back as
                    // null.
                    _Parcel.writeTypedObject(reply, ability, 1);
                }
                return true;
            }
            reply.writeString(IVisionService.DESCRIPTOR);
            return true;
        }

        /**
         * Client-side implementation that holds the remote binder. Every call is synchronous and
         * can throw RemoteException when the transaction fails or the remote process is gone.
         */
        private static class Proxy implements IVisionService {
            private IBinder mRemote;

            public String getInterfaceDescriptor() {
                return IVisionService.DESCRIPTOR;
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * A null bundle is sent as a 0 marker. A null callback is sent as a null binder and
             * reaches the service as null.
             */
            public void prepare(Bundle bundle, IVisionServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVisionService.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_prepare, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses the same wire layout as prepare under a different code, so the service tells
             * the two apart only by that code.
             */
            public void process(Bundle bundle, IVisionServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVisionService.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_process, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * readException must come before readInt: it consumes the status header and rethrows a
             * service-side exception instead of returning a value.
             */
            public int release(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVisionService.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    this.mRemote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Mirrors release: the returned int is whatever the service's cancel produced, read
             * after the status header.
             */
            public int cancel(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVisionService.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    this.mRemote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token. The reply holds the status header followed by the marker and
             * Bundle, so a 0 marker makes this return null.
             */
            public Bundle getAbility() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVisionService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getAbility, data, reply, 0);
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
     * Implementation whose methods do nothing: release and cancel return 0, and getAbility and
     * asBinder return null.
     */
    public static class Default implements IVisionService {
        public IBinder asBinder() {
            return null;
        }

        public int cancel(Bundle bundle) throws RemoteException {
            return 0;
        }

        public Bundle getAbility() throws RemoteException {
            return null;
        }

        public void prepare(Bundle bundle, IVisionServiceCallback callback) throws RemoteException {
        }

        public void process(Bundle bundle, IVisionServiceCallback callback) throws RemoteException {
        }

        public int release(Bundle bundle) throws RemoteException {
            return 0;
        }
    }

    /**
     * Private to this interface, so its Stub and Proxy use this copy; the layout of 1 and then the
     * Bundle, or 0 for null, must match on both ends.
     */
    public static class _Parcel {
        // A leading int marks whether an object follows (non-zero) or null (zero)
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * The flags go straight to writeToParcel: Proxy requests pass 0 and the Stub's getAbility
         * reply passes 1.
         */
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
