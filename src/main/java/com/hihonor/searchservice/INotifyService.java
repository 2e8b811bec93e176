/*
 * Defines a Binder interface with two callbacks, onEvent and onFileChange, each taking one
 * parcelable event. Stub is the receiving side: it reads the call code and arguments from a Parcel
 * and dispatches to the abstract methods. Proxy is the calling side: it writes the interface
 * token, a presence flag and the event, calls transact, then reads back any exception. asInterface
 * returns the local Stub when caller and callee share a process and wraps the binder in a Proxy
 * otherwise. A single static default implementation, set once, handles calls whose transact
 * returns false.
 */
package com.hihonor.searchservice;

import com.hihonor.searchservice.model.MultiFileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;

public interface INotifyService extends android.os.IInterface {
    /**
     * Default implementation for INotifyService.
     */
    public static class Default implements com.hihonor.searchservice.INotifyService {

        /**
         * Both callbacks do nothing.
         */
        @Override
        public void onEvent(NotifyEvent notifyEvent) throws android.os.RemoteException {
        }

        @Override
        public void onFileChange(MultiFileOperationEvent multiFileOperationEvent) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // No Binder backs this implementation, so asBinder has nothing to return.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.hihonor.searchservice.INotifyService {
        /**
         * Proxy writes this token and Stub checks it with enforceInterface, so both sides must use
         * the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.hihonor.searchservice.INotifyService";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and Proxy and Stub must agree on them; swapping
         * the offsets would route onEvent calls to onFileChange.
         */
        static final int TRANSACTION_onEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFileChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.hihonor.searchservice.INotifyService interface,
         * generating a proxy if needed.
         */
        public static com.hihonor.searchservice.INotifyService asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface instead of a Proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the Stub itself comes back and calls are plain method calls;
            // otherwise it is null and a Proxy is built.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.hihonor.searchservice.INotifyService))) {
                return ((com.hihonor.searchservice.INotifyService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers a request for the interface name with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onEvent: {
                    // Rejects a call whose interface token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    NotifyEvent _arg0;
                    // The int read first mirrors the Proxy: 1 means an event follows, 0 means the
                    // caller passed null, and the callback then gets null.
                    if ((0 != data.readInt())) {
                        _arg0 = NotifyEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onEvent(_arg0);
                    // An empty exception record tells the Proxy's readException the call
                    // succeeded.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileChange: {
                    data.enforceInterface(DESCRIPTOR);
                    MultiFileOperationEvent _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = MultiFileOperationEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFileChange(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes other than these fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.hihonor.searchservice.INotifyService {
            /**
             * Binder of the remote object that every call is sent through.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEvent(NotifyEvent notifyEvent) throws android.os.RemoteException {
                // Both parcels are taken from the pool and returned to it in the finally block,
                // even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and the event, or 0 alone for null, matching what onTransact reads.
                    if ((notifyEvent != null)) {
                        _data.writeInt(1);
                        notifyEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes a blocking call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    // When transact reports false and a default implementation is set, the call is
                    // handed to that object locally and the reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onEvent(notifyEvent);
                        return;
                    }
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileChange(MultiFileOperationEvent multiFileOperationEvent) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((multiFileOperationEvent != null)) {
                        _data.writeInt(1);
                        multiFileOperationEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onFileChange, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFileChange(multiFileOperationEvent);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy in the process.
             */
            public static com.hihonor.searchservice.INotifyService sDefaultImpl;
        }

        /**
         * May be set at most once: a second call throws if a value is already set, even when impl
         * is null, while a null impl leaves it unset and returns false.
         */
        public static boolean setDefaultImpl(com.hihonor.searchservice.INotifyService impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.hihonor.searchservice.INotifyService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Called through Stub or Proxy with a possibly null event.
     */
    public void onEvent(NotifyEvent notifyEvent) throws android.os.RemoteException;

    public void onFileChange(MultiFileOperationEvent multiFileOperationEvent) throws android.os.RemoteException;
}
