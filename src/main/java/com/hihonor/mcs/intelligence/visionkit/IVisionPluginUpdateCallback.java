/*
 * Defines the callback through which the plugin service reports the progress and status of a
 * plugin update to the client. The client implements Stub and passes it to updateVisionPlugin. The
 * service calls onProgress and onStatus on a Proxy, which packs the ints and the message into a
 * Parcel under a per-method code. Stub.onTransact in the client's process reads them back in order
 * and invokes the implementation. Both methods carry only ints and a String, so no Parcelable
 * helper is involved.
 */
package com.hihonor.mcs.intelligence.visionkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVisionPluginUpdateCallback extends IInterface {
    public static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.visionkit.IVisionPluginUpdateCallback";

    void onProgress(int code, int progress) throws RemoteException;

    void onStatus(int code, int status, String message) throws RemoteException;

    public static abstract class Stub extends Binder implements IVisionPluginUpdateCallback {
        /**
         * These codes pair each Proxy method with its onTransact branch. Both ends must agree, or
         * a progress report would be handled as a status.
         */
        static final int TRANSACTION_onProgress = 1;
        static final int TRANSACTION_onStatus = 2;

        public Stub() {
            attachInterface(this, IVisionPluginUpdateCallback.DESCRIPTOR);
        }

        /**
         * A null binder gives null, an in-process binder registered under DESCRIPTOR gives that
         * object, and any other binder gives a Proxy.
         */
        public static IVisionPluginUpdateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IVisionPluginUpdateCallback.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IVisionPluginUpdateCallback)) {
                return new Proxy(binder);
            }
            return (IVisionPluginUpdateCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Unknown codes fall back to Binder's handling. Both known codes reply with only the
         * no-exception header, since neither method returns a value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user transaction range must carry this interface's token
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IVisionPluginUpdateCallback.DESCRIPTOR);
            }
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                if (code != TRANSACTION_onProgress) {
                    if (code != TRANSACTION_onStatus) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    // Arguments are read left to right as code, status and message, the order in
                    // which Proxy.onStatus writes them.
                    onStatus(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                } else {
                    // The two ints are read as code and then progress, matching Proxy.onProgress.
                    onProgress(data.readInt(), data.readInt());
                    reply.writeNoException();
                }
                return true;
            }
            reply.writeString(IVisionPluginUpdateCallback.DESCRIPTOR);
            return true;
        }

        private static class Proxy implements IVisionPluginUpdateCallback {
            private IBinder mRemote;

            public String getInterfaceDescriptor() {
                return IVisionPluginUpdateCallback.DESCRIPTOR;
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends code and then progress, and waits for the client's side to handle them; any
             * exception recorded in the reply is rethrown by readException.
             */
            public void onProgress(int code, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVisionPluginUpdateCallback.DESCRIPTOR);
                    data.writeInt(code);
                    data.writeInt(progress);
                    this.mRemote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The message may be null: writeString encodes null and readString on the other end
             * returns null.
             */
            public void onStatus(int code, int status, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVisionPluginUpdateCallback.DESCRIPTOR);
                    data.writeInt(code);
                    data.writeInt(status);
                    data.writeString(message);
                    this.mRemote.transact(TRANSACTION_onStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block returns both pooled Parcels even when the transaction
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Callback implementation that discards progress and status reports.
     */
    public static class Default implements IVisionPluginUpdateCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onProgress(int code, int progress) throws RemoteException {
        }

        public void onStatus(int code, int status, String message) throws RemoteException {
        }
    }
}
