/*
 * Defines a Binder interface with three remote calls, plus the code that carries them between
 * processes. Stub receives transactions on the service side and dispatches each one by its code to
 * the abstract methods. Its Proxy writes the same arguments into a Parcel on the client side and
 * reads the reply back. Both sides must agree on the descriptor, the transaction codes and the
 * order of values in each Parcel, because the reader consumes them strictly in sequence. A
 * fallback implementation can be registered once, and the proxy uses it when the remote end does
 * not handle a transaction.
 */
package com.hihonor.searchservice.server.internal.contentservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

import java.util.List;

public interface IContentServiceCall extends IInterface {
    String inputFile(List<String> paths, StatusMultiMediaEntity param) throws RemoteException;

    SharedMemory inputFileLarge(List<String> paths, StatusMultiMediaEntity param) throws RemoteException;

    int stopService(String reason) throws RemoteException;

    abstract class Stub extends Binder implements IContentServiceCall {
        /**
         * Interface token that every proxy call writes and that enforceInterface checks on
         * receipt; changing it on only one side makes every transaction fail that check.
         */
        private static final String DESCRIPTOR = "com.hihonor.searchservice.server.internal.contentservice.IContentServiceCall";
        /**
         * Transaction codes; the proxy and onTransact must use the same number for each method.
         */
        static final int TRANSACTION_inputFile = 1;
        static final int TRANSACTION_inputFileLarge = 2;
        static final int TRANSACTION_stopService = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object directly when the binder lives in this process, which avoids
         * Parcel marshalling; otherwise it wraps the binder in a Proxy; a null binder yields null.
         */
        public static IContentServiceCall asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IContentServiceCall)) {
                return (IContentServiceCall) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            StatusMultiMediaEntity entity = null;
            if (code == TRANSACTION_inputFile) {
                data.enforceInterface(DESCRIPTOR);
                List<String> inputs = data.createStringArrayList();
                // A nonzero int means a StatusMultiMediaEntity follows; 0 means the caller passed
                // null, so the implementation receives a null entity.
                if (data.readInt() != 0) {
                    entity = StatusMultiMediaEntity.CREATOR.createFromParcel(data);
                }
                String result = inputFile(inputs, entity);
                // The reply must start with the no-exception header because the proxy calls
                // readException before it reads the result.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            } else if (code == TRANSACTION_inputFileLarge) {
                data.enforceInterface(DESCRIPTOR);
                List<String> inputs = data.createStringArrayList();
                if (data.readInt() != 0) {
                    entity = StatusMultiMediaEntity.CREATOR.createFromParcel(data);
                }
                SharedMemory memory = inputFileLarge(inputs, entity);
                reply.writeNoException();
                // The shared memory is preceded by a marker int, 1 when present and 0 for null,
                // which the proxy tests before it rebuilds the object.
                if (memory != null) {
                    reply.writeInt(TRANSACTION_inputFile);
                    memory.writeToParcel(reply, TRANSACTION_inputFile);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                // Answers the framework's interface query with the descriptor.
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_stopService) {
                // Unknown codes go to Binder's default handling, so only stopService reaches the
                // final branch.
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(DESCRIPTOR);
                int stopResult = stopService(data.readString());
                reply.writeNoException();
                reply.writeInt(stopResult);
                return true;
            }
        }

        /**
         * Accepts a non-null fallback at most once. A second call throws even when its argument is
         * null. A null first call returns false and stores nothing.
         */
        public static boolean setDefaultImpl(IContentServiceCall impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IContentServiceCall getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IContentServiceCall {
            /**
             * Fallback shared by all proxies and consulted only when transact returns false.
             */
            public static IContentServiceCall sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String inputFile(List<String> paths, StatusMultiMediaEntity param) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, so they must not be
                // used after the method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(paths);
                    // Mirrors the reading side in onTransact: marker 1 followed by the entity, or
                    // 0 for null.
                    if (param != null) {
                        _data.writeInt(TRANSACTION_inputFile);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // If the remote handled the call, or no fallback is registered, the reply is
                    // read; otherwise the same call is repeated on the default implementation.
                    if (this.mRemote.transact(TRANSACTION_inputFile, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().inputFile(paths, param);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SharedMemory inputFileLarge(List<String> paths, StatusMultiMediaEntity param) throws RemoteException {
                SharedMemory _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(paths);
                    if (param != null) {
                        _data.writeInt(TRANSACTION_inputFile);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_inputFileLarge, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // A 0 marker means the service returned null.
                        if (_reply.readInt() != 0) {
                            _result = SharedMemory.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().inputFileLarge(paths, param);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int stopService(String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(reason);
                    // Same fallback rule as the other calls: the reply is read unless transact
                    // returns false while a default exists.
                    if (this.mRemote.transact(TRANSACTION_stopService, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().stopService(reason);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }

    /**
     * Implementation that does nothing: every method returns null or 0, including asBinder; it can
     * be passed to setDefaultImpl.
     */
    class Default implements IContentServiceCall {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String inputFile(List<String> paths, StatusMultiMediaEntity param) throws RemoteException {
            return null;
        }

        @Override
        public SharedMemory inputFileLarge(List<String> paths, StatusMultiMediaEntity param) throws RemoteException {
            return null;
        }

        @Override
        public int stopService(String reason) throws RemoteException {
            return 0;
        }
    }
}
