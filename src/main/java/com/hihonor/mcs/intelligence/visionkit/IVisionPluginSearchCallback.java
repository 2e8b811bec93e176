/*
 * Defines the one-method callback through which the plugin service delivers a search result to the
 * client: an int code, a boolean and an optional Bundle. The client implements Stub and hands it
 * to searchVisionPluginUpdateAble. The service side receives it through Stub.asInterface as a
 * Proxy. Proxy.onResult packs the three values into a Parcel, and Stub.onTransact unpacks them in
 * the same order before calling the client's implementation.
 */
package com.hihonor.mcs.intelligence.visionkit;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVisionPluginSearchCallback extends IInterface {
    public static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.visionkit.IVisionPluginSearchCallback";

    void onResult(int code, boolean flag, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IVisionPluginSearchCallback {
        /**
         * This is the only method code the Stub serves besides the descriptor query; any other
         * code goes to Binder's default handling.
         */
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, IVisionPluginSearchCallback.DESCRIPTOR);
        }

        /**
         * A null binder gives null, an in-process binder registered under DESCRIPTOR gives that
         * object, and any other binder gives a Proxy.
         */
        public static IVisionPluginSearchCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IVisionPluginSearchCallback.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IVisionPluginSearchCallback)) {
                return new Proxy(binder);
            }
            return (IVisionPluginSearchCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user transaction range must carry this interface's token
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IVisionPluginSearchCallback.DESCRIPTOR);
            }
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                if (code != TRANSACTION_onResult) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Arguments are evaluated left to right, so the reads run code, boolean, then the
                // marker and Bundle, matching Proxy.onResult. Reordering them would scramble the
                // values, and a non-zero int becomes true.
                onResult(data.readInt(), data.readInt() != 0, (Bundle) _Parcel.readTypedObject(data, Bundle.CREATOR));
                reply.writeNoException();
            } else {
                reply.writeString(IVisionPluginSearchCallback.DESCRIPTOR);
            }
            return true;
        }

        private static class Proxy implements IVisionPluginSearchCallback {
            private IBinder mRemote;

            public String getInterfaceDescriptor() {
                return IVisionPluginSearchCallback.DESCRIPTOR;
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * With flags 0 the call blocks until the client's onResult has run. Any exception
             * recorded in the reply is rethrown, and a null bundle is allowed because it goes
             * behind a presence marker.
             */
            public void onResult(int code, boolean flag, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVisionPluginSearchCallback.DESCRIPTOR);
                    data.writeInt(code);
                    data.writeInt(flag ? 1 : 0);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    this.mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Callback implementation that ignores every result.
     */
    public static class Default implements IVisionPluginSearchCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onResult(int code, boolean flag, Bundle bundle) throws RemoteException {
        }
    }

    /**
     * Private to this interface, so its Stub and Proxy use this copy; the layout of 1 and then the
     * object, or 0 for null, must match on both ends.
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
