/*
 * Binder interface through which a client initializes a remote voice service, tears it down and
 * obtains its voice-control and voice-transfer objects. Stub is the service side: onTransact
 * checks the interface token, reads arguments in the order Proxy wrote them, and calls the
 * matching method. Proxy is the client side; it writes the token and arguments into a Parcel,
 * calls transact with the matching code, and reads back an exception slot and any result binder.
 * asInterface chooses between the in-process object and a Proxy, and Default's methods do nothing
 * or return null.
 */
package com.hihonor.voicekit.voiceservice.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface;
import com.hihonor.voicekit.voiceservice.remote.voicetrans.IVoicetransInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * This is interface defination file.
 *
 */
public interface IVoiceService extends IInterface {
    /**
     * init.
     *
     * @param publicParams init params
     * @param iVoiceServiceListener listener
     * @throws RemoteException e
     */
    void init(Map<String, String> publicParams, IVoiceServiceListener iVoiceServiceListener) throws RemoteException;

    /**
     * destroy.
     *
     * @throws RemoteException e
     */
    void destroy() throws RemoteException;

    /**
     * create voice control impl.
     *
     * @return voice control
     * @throws RemoteException e
     */
    IVoiceControlInterface createVoiceControlImpl() throws RemoteException;

    /**
     * create voice transfer impl.
     *
     * @return voice transfer
     * @throws RemoteException e
     */
    IVoicetransInterface createVoiceTransImpl() throws RemoteException;

    /**
     * Extend this on the service side and implement the four methods. The transaction codes below
     * must match on both ends, since the code alone tells onTransact which method a call is for.
     */
    abstract class Stub extends Binder implements IVoiceService {
        /**
         * Numbering starts at 1, the value of IBinder.FIRST_CALL_TRANSACTION;
         * INTERFACE_TRANSACTION, also handled in onTransact, lies outside this range.
         */
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_destroy = 2;
        static final int TRANSACTION_createVoiceControlImpl = 3;
        static final int TRANSACTION_createVoiceTransImpl = 4;
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voiceservice.remote.IVoiceService";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it when
            // a client in the same process calls asInterface.
            this.attachInterface(this, "com.hihonor.voicekit.voiceservice.remote.IVoiceService");
        }

        public static IVoiceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A non-null result means the binder lives in this process, so calls go straight
                // to the object; otherwise a Proxy marshals them over Binder.
                IInterface iin = obj.queryLocalInterface("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                return (IVoiceService) (iin != null && iin instanceof IVoiceService ? (IVoiceService) iin : new Proxy(obj));
            }
        }

        /**
         * Installs a process-wide fallback that each Proxy method uses when transact returns
         * false. Once one is set, a second call throws, and a null argument is refused with false.
         */
        public static boolean setDefaultImpl(IVoiceService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVoiceService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_init: {
                    data.enforceInterface("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    // Map wire format is a count, then key and value strings in turn, with -1
                    // marking a null map; a one-entry map a→1 arrives as 1, a, 1.
                    int N = data.readInt();
                    Map<String, String> params = N < 0 ? null : new HashMap<>();
                    // With a negative count the range is empty, so the lambda never touches the
                    // null map.
                    IntStream.range(0, N).forEach(i -> {
                                String key = data.readString();
                                params.put(key, data.readString());
                            }
                    );
                    // The listener binder follows the map entries, matching Proxy.init's write
                    // order; reading it earlier would consume map data instead.
                    init(params, IVoiceServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    this.destroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createVoiceControlImpl: {
                    data.enforceInterface("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    IVoiceControlInterface iVoiceControlInterface = createVoiceControlImpl();
                    reply.writeNoException();
                    // A null result is written as a null binder instead of failing the call.
                    reply.writeStrongBinder(iVoiceControlInterface != null ? iVoiceControlInterface.asBinder() : null);
                    return true;
                }
                case TRANSACTION_createVoiceTransImpl: {
                    data.enforceInterface("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    IVoicetransInterface iVoiceTransInterface = createVoiceTransImpl();
                    reply.writeNoException();
                    reply.writeStrongBinder(iVoiceTransInterface != null ? iVoiceTransInterface.asBinder() : null);
                    return true;
                }
                // Answers the framework's descriptor query with the same string used for the token
                // checks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a remote binder. Each call obtains two Parcels, writes
         * the interface token first, and recycles both in finally even when transact or
         * readException throws.
         */
        private static class Proxy implements IVoiceService {
            /**
             * Static, so it is shared by every Proxy instance; it is set only through
             * Stub.setDefaultImpl.
             */
            public static IVoiceService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.hihonor.voicekit.voiceservice.remote.IVoiceService";
            }

            public void init(Map<String, String> publicParams, IVoiceServiceListener iVoiceServiceListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    // Writes -1 for a null map, so Stub.onTransact rebuilds null rather than an
                    // empty map.
                    if (publicParams == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(publicParams.size());
                        publicParams.forEach((k, v) -> {
                                    data.writeString(k);
                                    data.writeString(v);
                                }
                        );
                    }

                    data.writeStrongBinder(iVoiceServiceListener != null ? iVoiceServiceListener.asBinder() : null);
                    // Flags 0 makes this a blocking two-way call, so the reply is read only after
                    // the service method returns.
                    boolean status = this.mRemote.transact(Stub.TRANSACTION_init, data, reply, 0);
                    // transact returning false means the remote did not handle the code. The call
                    // is then replayed on the default implementation, if one is set, and that
                    // result is used instead of the reply.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().init(publicParams, iVoiceServiceListener);
                        return;
                    }

                    // Rethrows an exception the service side recorded in the reply; after
                    // writeNoException there is nothing to throw.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().destroy();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IVoiceControlInterface createVoiceControlImpl() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IVoiceControlInterface _result;
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_createVoiceControlImpl, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().createVoiceControlImpl();
                    }

                    reply.readException();
                    // The result binder is read only after the exception slot, the same order in
                    // which Stub wrote them.
                    _result = IVoiceControlInterface.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public IVoicetransInterface createVoiceTransImpl() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IVoicetransInterface _result;
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voiceservice.remote.IVoiceService");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_createVoiceTransImpl, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().createVoiceTransImpl();
                    }

                    reply.readException();
                    _result = IVoicetransInterface.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Every method does nothing, and those that return a value, asBinder included, return null.
     */
    class Default implements IVoiceService {
        public void init(Map<String, String> publicParams, IVoiceServiceListener iVoiceServiceListener) throws RemoteException {
        }

        public void destroy() throws RemoteException {
        }

        public IVoiceControlInterface createVoiceControlImpl() throws RemoteException {
            return null;
        }

        public IVoicetransInterface createVoiceTransImpl() throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
