/*
 * Defines a remote interface of ten calls, nine taking and returning one string, together with its
 * Binder plumbing. Stub is the receiving side: onTransact reads the call code and the string
 * argument from a Parcel, runs the matching abstract method and writes the result back. Proxy is
 * the calling side: each method writes the interface token and argument, transacts with the same
 * code and reads the reply in the order the Stub wrote it. asInterface chooses between a
 * same-process object and a Proxy, and a process-wide default implementation, set once through
 * setDefaultImpl, can answer calls the remote side did not handle.
 */
package com.hihonor.voicekit.ids.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDSServiceInterface extends IInterface {
    /**
     * Neither Stub nor Proxy looks inside these strings; they are only written to and read from
     * Parcels, and any of them may be null.
     */
    String update(String recordListStr) throws RemoteException;

    String updateHotWords(String updateHotWordsStr) throws RemoteException;

    String query(String querylistStr) throws RemoteException;

    String delete(String deletelistStr) throws RemoteException;

    String queryHotWords(String queryHotWordsStr) throws RemoteException;

    String deleteHotWords(String deleteHotWordsStr) throws RemoteException;

    String syncGeneralDataFromCloud(String className) throws RemoteException;

    String updateDialogHistory(String param) throws RemoteException;

    String queryDialogHistory(String param) throws RemoteException;

    /**
     * The only call without a result; its reply carries just the exception status.
     */
    void destroy() throws RemoteException;


    abstract class Stub extends Binder implements IDSServiceInterface {
        /**
         * Registers this object under the descriptor, so queryLocalInterface on it in the same
         * process returns the object itself and asInterface skips the Proxy.
         */
        public Stub() {
            attachInterface(this, "com.hihonor.voicekit.ids.service.IDSServiceInterface");
        }

        /**
         * Written as the token by every Proxy call and checked by enforceInterface in onTransact;
         * both sides must use the same text or each call is rejected with an exception.
         */
        private static final String DESCRIPTOR = "com.hihonor.voicekit.ids.service.IDSServiceInterface";
        /**
         * Call codes shared by Stub and Proxy, starting at 1, the first code Binder leaves for
         * user calls; a remote side built with other numbers would run the wrong method, so these
         * must not be renumbered or reordered.
         */
        static final int TRANSACTION_update = 1;
        static final int TRANSACTION_updateHotWords = 2;
        static final int TRANSACTION_query = 3;
        static final int TRANSACTION_delete = 4;
        static final int TRANSACTION_queryHotWords = 5;
        static final int TRANSACTION_deleteHotWords = 6;
        static final int TRANSACTION_syncGeneralDataFromCloud = 7;
        static final int TRANSACTION_updateDialogHistory = 8;
        static final int TRANSACTION_queryDialogHistory = 9;
        static final int TRANSACTION_destroy = 10;

        public static IDSServiceInterface asInterface(IBinder obj) {
            // A null binder gives null, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the object is returned as it is and calls run directly, with no
            // Parcels involved.
            if (((iin != null) && (iin instanceof IDSServiceInterface))) {
                return ((IDSServiceInterface) iin);
            }
            // Another process, or a binder registered under a different descriptor: each call goes
            // through a Proxy wrapping the binder.
            return new IDSServiceInterface.Stub.Proxy(obj);
        }

        /**
         * The Stub is itself the Binder, so it hands out itself.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String _result;
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR; no token is read for
                // this code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_update: {
                    // Throws a SecurityException when the incoming token is not DESCRIPTOR, before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.update(_arg0);
                    // The status is written before the result because Proxy calls readException
                    // first and readString second; swapping the two writes would misread every
                    // reply.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_updateHotWords: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.updateHotWords(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_query: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.query(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.delete(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_queryHotWords: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.queryHotWords(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_deleteHotWords: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.deleteHotWords(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_syncGeneralDataFromCloud: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.syncGeneralDataFromCloud(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_updateDialogHistory: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.updateDialogHistory(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_queryDialogHistory: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    _result = this.queryDialogHistory(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Reads no argument and writes only the status, matching the Proxy's destroy,
                // which reads nothing after readException.
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    this.destroy();
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder's own handling, which returns false for codes it does
                // not know; the calling Proxy then turns to the default implementation if one is
                // set.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Stands for a binder in another process and turns each interface call into exactly one
         * transaction on it.
         */
        private static class Proxy implements IDSServiceInterface {
            /**
             * The remote binder; asBinder returns it, so a Proxy can be passed on again as a
             * binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Reports the same descriptor the Stub registers and checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String update(String recordListStr) throws RemoteException {
                // Both Parcels come from a pool and go back in the finally block, also when the
                // fallback returns early or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(recordListStr);
                    // Flags 0 make a two-way call: this thread waits until the remote onTransact
                    // has written the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_update, _data,
                            _reply, 0);
                    // transact returns false when the remote did not handle code 1; the default
                    // implementation then answers if one is set, otherwise the reply is read as
                    // usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().update(recordListStr);
                    }
                    // Rethrows an exception the remote side reported instead of a result; only
                    // after that is the string read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same steps as update, sent under code 2 with updateHotWordsStr as the single
             * argument.
             */
            @Override
            public String updateHotWords(String updateHotWordsStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(updateHotWordsStr);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateHotWords, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().updateHotWords(updateHotWordsStr);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same steps as update, sent under code 3 with querylistStr as the argument; the
             * returned string is whatever the remote query wrote.
             */
            @Override
            public String query(String querylistStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(querylistStr);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_query, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().query(querylistStr);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same steps as update under code 4, with deletelistStr as the argument.
             */
            @Override
            public String delete(String deletelistStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deletelistStr);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_delete, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().delete(deletelistStr);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same steps as update under code 5, with queryHotWordsStr as the argument.
             */
            @Override
            public String queryHotWords(String queryHotWordsStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(queryHotWordsStr);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryHotWords, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().queryHotWords(queryHotWordsStr);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same steps as update under code 6, with deleteHotWordsStr as the argument.
             */
            @Override
            public String deleteHotWords(String deleteHotWordsStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deleteHotWordsStr);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_deleteHotWords, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().deleteHotWords(deleteHotWordsStr);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same steps as update under code 7; className is carried as a plain string like every
             * other argument.
             */
            @Override
            public String syncGeneralDataFromCloud(String className) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_syncGeneralDataFromCloud, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().syncGeneralDataFromCloud(className);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same steps as update under code 8, with param as the argument.
             */
            @Override
            public String updateDialogHistory(String param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(param);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateDialogHistory, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().updateDialogHistory(param);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same steps as update under code 9, the last call that returns a string.
             */
            @Override
            public String queryDialogHistory(String param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(param);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryDialogHistory, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().queryDialogHistory(param);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends only the token under code 10, the last call code, and reads back just the
             * status.
             */
            @Override
            public void destroy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_destroy, _data, _reply, 0);
                    // The fallback has no result to return, so the method ends right after
                    // delegating.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().destroy();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy in the process and read through getDefaultImpl after each
             * failed transaction; null until setDefaultImpl succeeds.
             */
            public static IDSServiceInterface sDefaultImpl;
        }

        /**
         * Succeeds at most once per process: setDefaultImpl(null) returns false and leaves it
         * unset, setDefaultImpl(a) then returns true, and a later setDefaultImpl(b), or even
         * setDefaultImpl(null), throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IDSServiceInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has succeeded, in which case Proxy methods read the
         * reply as usual.
         */
        public static IDSServiceInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }

    /**
     * Implementation with no remote side: every string call returns null and destroy does nothing,
     * so it can serve as the default implementation without any effect.
     */
    class Default implements IDSServiceInterface {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String update(String recordListStr) throws RemoteException {
            return null;
        }

        @Override
        public String updateHotWords(String updateHotWordsStr) throws RemoteException {
            return null;
        }

        @Override
        public String query(String querylistStr) throws RemoteException {
            return null;
        }

        @Override
        public String delete(String deletelistStr) throws RemoteException {
            return null;
        }

        @Override
        public String queryHotWords(String queryHotWordsStr) throws RemoteException {
            return null;
        }

        @Override
        public String deleteHotWords(String deleteHotWordsStr) throws RemoteException {
            return null;
        }

        /**
         * Empty body, so a fallback destroy after a failed transaction simply returns.
         */
        @Override
        public void destroy() throws RemoteException {

        }

        @Override
        public String syncGeneralDataFromCloud(String className) throws RemoteException {
            return null;
        }

        @Override
        public String updateDialogHistory(String param) throws RemoteException {
            return null;
        }

        @Override
        public String queryDialogHistory(String param) throws RemoteException {
            return null;
        }
    }
}
