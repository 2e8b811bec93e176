/*
 * Defines the entry point for text translation: a Binder interface with one call,
 * createTextTranslation. The Stub's subclass creates a session and writes its binder into the
 * reply. The Proxy reads that binder back and wraps it with ITextTranslation.Stub.asInterface, so
 * each session is reached through its own binder and later calls bypass this interface.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The engine's translation service, reached through the "translation_binder" engine binder; it creates
 * text translation sessions.
 */
public interface ITranslation extends IInterface {
    ITextTranslation createTextTranslation() throws RemoteException;

    abstract class Stub extends Binder implements ITranslation {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voice.remote.translation.ITranslation";

        static final int TRANSACTION_createTextTranslation = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITranslation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITranslation) {
                return (ITranslation) iin;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_createTextTranslation: {
                    data.enforceInterface(DESCRIPTOR);
                    // writeNoException goes into the reply before the session binder, so that the
                    // Proxy's readException consumes the status header first and the next read is
                    // the binder.
                    ITextTranslation result = createTextTranslation();
                    reply.writeNoException();
                    // A null session is sent as a null binder. The Proxy's asInterface then
                    // returns null to the caller.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITranslation {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ITextTranslation createTextTranslation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_createTextTranslation, data, reply, 0);
                    reply.readException();
                    // The binder has to be read after readException and before the finally block
                    // recycles the reply.
                    return ITextTranslation.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
