/*
 * Marshals calls of the one-method callback interface across Binder. The calling side gets a Proxy
 * from asInterface, which writes the interface token and then the callback info behind a presence
 * flag and makes a blocking transact. The serving side extends Stub, whose onTransact checks the
 * token, reads the flag and info back in the same order and calls onCallback. Both sides must
 * agree on DESCRIPTOR, the transaction code and this field order.
 */
package com.hihonor.voicekit.voiceservice.remote.voicecontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.aipluginengine.voiceservice.common.VoicekitCallbackInfo;

/**
 * Callback through which the engine answers an upload or operation message of voice control.
 */
public interface IVoicekitCallback extends IInterface {
    /**
     * Through a Proxy this blocks until the other process replies, and an exception written there
     * is rethrown here by readException.
     */
    void onCallback(VoicekitCallbackInfo voicekitCallbackInfo) throws RemoteException;

    abstract class Stub extends Binder implements IVoicekitCallback {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoicekitCallback";

        /**
         * The first code free for user calls; Proxy and Stub must use the same value.
         */
        static final int TRANSACTION_onCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so callers in
            // the same process skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoicekitCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the Stub itself; a remote one is wrapped in a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVoicekitCallback) {
                return (IVoicekitCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The standard descriptor query, answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCallback: {
                    // Rejects a parcel whose leading token differs from DESCRIPTOR, which Proxy
                    // writes first.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the flag that writeParcelable wrote: 0 gives null, any other value
                    // means the info follows.
                    VoicekitCallbackInfo voicekitCallbackInfo = data.readInt() != 0 ? VoicekitCallbackInfo.CREATOR.createFromParcel(data) : null;
                    onCallback(voicekitCallbackInfo);
                    // Lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A parcelable travels behind a 1, a null as a lone 0.
         */
        static void writeParcelable(Parcel data, Parcelable value) {
            if (value == null) {
                data.writeInt(0);
                return;
            }
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }

        private static class Proxy implements IVoicekitCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCallback(VoicekitCallbackInfo voicekitCallbackInfo) throws RemoteException {
                // Both parcels are recycled in the finally block, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeParcelable(data, voicekitCallbackInfo);
                    // Flags 0 make a two-way call, so a reply parcel comes back.
                    mRemote.transact(Stub.TRANSACTION_onCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
