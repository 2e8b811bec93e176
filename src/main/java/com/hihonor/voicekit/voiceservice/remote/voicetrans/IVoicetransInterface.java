/*
 * Binder plumbing for an interface that declares no methods of its own. Stub answers only the
 * descriptor query, and Proxy only keeps the remote binder so the object can be handed on.
 * asInterface returns the local Stub for a binder in the same process and a Proxy otherwise.
 */
package com.hihonor.voicekit.voiceservice.remote.voicetrans;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The engine's voice translation session handed out by IVoiceService.createVoiceTransImpl; the kit
 * calls no method on it yet.
 */
public interface IVoicetransInterface extends IInterface {
    abstract class Stub extends Binder implements IVoicetransInterface {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voiceservice.remote.voicetrans.IVoicetransInterface";


        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoicetransInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null result or another type means the binder is remote, so it is wrapped.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVoicetransInterface) {
                return (IVoicetransInterface) iin;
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
                // The only transaction handled; every other code goes to Binder's default
                // handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVoicetransInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder so it can be passed on or parceled.
                return mRemote;
            }
        }
    }
}
