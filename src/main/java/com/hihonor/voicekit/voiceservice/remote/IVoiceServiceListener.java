/*
 * Binder callback interface that the voice service uses to tell a client that initialization
 * finished, or failed with an error code and text. Stub is implemented on the receiving side and
 * unpacks each call in onTransact. Proxy is what the sender holds; it packs the token and
 * arguments into a Parcel and calls transact with the matching code. The asInterface,
 * default-implementation and Default pieces follow the same pattern as IVoiceService, under this
 * interface's own descriptor.
 */
package com.hihonor.voicekit.voiceservice.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is interface voice listener.
 */
public interface IVoiceServiceListener extends IInterface {
    /**
     * inited.
     *
     * @throws RemoteException e
     */
    void onInited() throws RemoteException;

    /**
     * on error.
     *
     * @param errorType error type
     * @param errorMsg error msg
     * @throws RemoteException e
     */
    void onError(int errorType, String errorMsg) throws RemoteException;

    /**
     * Implement onInited and onError in a subclass; codes 1 and 2 must match what Proxy sends.
     */
    abstract class Stub extends Binder implements IVoiceServiceListener {
        static final int TRANSACTION_onInited = 1;
        static final int TRANSACTION_onError = 2;
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener";

        public Stub() {
            // Attaching under the descriptor lets asInterface return this object directly for a
            // binder from the same process.
            this.attachInterface(this, "com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener");
        }

        public static IVoiceServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }else {
                IInterface iin = obj.queryLocalInterface("com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener");
                return (IVoiceServiceListener)(iin != null && iin instanceof IVoiceServiceListener?
                        (IVoiceServiceListener)iin : new Proxy(obj));
            }
        }

        /**
         * Separate from IVoiceService's fallback: this slot belongs to the listener's own Proxy
         * class, and a second call still throws.
         */
        public static boolean setDefaultImpl(IVoiceServiceListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVoiceServiceListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onInited:
                    data.enforceInterface("com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener");
                    this.onInited();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface("com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener");
                    // Arguments are read as int then String, the order in which Proxy.onError
                    // writes them; changing either side alone would misread the Parcel.
                    this.onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener");
                    return true;
                // Other codes go to Binder's default handling, which returns false for unknown
                // ones.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each call obtains fresh Parcels and recycles them in finally; calls use flags 0, so the
         * sender blocks until the listener's method returns.
         */
        private static class Proxy implements IVoiceServiceListener {
            public static IVoiceServiceListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener";
            }

            public void onInited() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onInited, _data, _reply, 0);
                    // If the remote does not handle the code and a default is set, the callback
                    // goes to that default instead and the reply is never read.
                    if(!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onInited();
                        return;
                    }

                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onError(int errorType, String errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hihonor.voicekit.voiceservice.remote.IVoiceServiceListener");
                    // Written in the order Stub.onTransact reads them: error type, then message.
                    _data.writeInt(errorType);
                    _data.writeString(errorMsg);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if(!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onError(errorType, errorMsg);
                        return;
                    }

                    // Rethrows an exception recorded by the receiving Stub.
                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Both callbacks are ignored and asBinder returns null.
     */
    class Default implements IVoiceServiceListener {
        public void onInited() throws RemoteException {
        }

        public void onError(int errorType, String errorMsg) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
