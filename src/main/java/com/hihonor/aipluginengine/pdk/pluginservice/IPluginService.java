/*
 * Defines a binder interface for querying a remote plugin service. A service subclasses Stub to
 * answer incoming transactions, and a client gets a Proxy from Stub.asInterface to send them. Each
 * proxy method writes the interface token and its arguments into a Parcel, transacts with a fixed
 * code from 1 to 5, then reads the exception header and the result from the reply. The stub's
 * onTransact reads the same fields in the same order and writes the reply. A process-wide default
 * implementation, set once through Stub.setDefaultImpl, answers proxy calls whose transact returns
 * false, and Default returns null or 0 for everything.
 */
package com.hihonor.aipluginengine.pdk.pluginservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IPluginService extends IInterface {
    IBinder getSplitBinder(int engineId) throws RemoteException;

    IBinder getHostBinder() throws RemoteException;

    int checkPluginInstalled(List<PluginInquiryBody> pluginSet) throws RemoteException;

    String getPluginName(int engineId) throws RemoteException;

    String getSplitBinderName(int engineId) throws RemoteException;

    public static abstract class Stub extends Binder implements IPluginService {
        /**
         * Each proxy call writes this string as its interface token, and each numbered case in
         * onTransact checks it with enforceInterface. Both sides must use the same string, or
         * every call fails on the stub side.
         */
        private static final String DESCRIPTOR = "com.hihonor.aipluginengine.pdk.pluginservice.IPluginService";
        /**
         * The proxy passes these codes to transact, while onTransact switches on the same values
         * written as literals, so renumbering a call needs both sides changed together.
         */
        static final int TRANSACTION_getSplitBinder = 1;
        static final int TRANSACTION_getHostBinder = 2;
        static final int TRANSACTION_checkPluginInstalled = 3;
        static final int TRANSACTION_getPluginName = 4;
        static final int TRANSACTION_getSplitBinderName = 5;

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process and attached this descriptor. Otherwise returns a new Proxy that marshals each
         * call across the binder.
         */
        public static IPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (IPluginService)((iin == null || !(iin instanceof IPluginService)) ? new IPluginService.Stub.Proxy(obj) : (IPluginService)iin);
            }
        }

        /**
         * Registers this object under the descriptor so that queryLocalInterface finds it and
         * asInterface skips the proxy for callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.hihonor.aipluginengine.pdk.pluginservice.IPluginService");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the order the proxy wrote them and
         * calls the subclass method. It then writes the no-exception header before the result,
         * which is the order Proxy reads them back. Returning true marks the code as handled;
         * unknown codes fall through to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IBinder _result1 = this.getSplitBinder(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result1);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result0 = this.getHostBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // A list written with writeTypedList is rebuilt with the element creator. A
                    // null list from the proxy arrives as null, and an empty list arrives as an
                    // empty ArrayList.
                    List<PluginInquiryBody> _arg0 = data.createTypedArrayList(PluginInquiryBody.CREATOR);
                    int _result3 = this.checkPluginInstalled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _result2 = this.getPluginName(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _result2 = this.getSplitBinderName(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                }
                // For this code the stub replies with the descriptor string alone, with no
                // exception header before it.
                case 1598968902:
                    reply.writeString("com.hihonor.aipluginengine.pdk.pluginservice.IPluginService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Keeps a single fallback shared by every Proxy. A null impl is ignored and returns false,
         * and any call after one has succeeded throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IPluginService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPluginService getDefaultImpl() {
            return IPluginService.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IPluginService {
            /**
             * Every call is sent through this binder, and asBinder returns it rather than the
             * proxy.
             */
            private IBinder mRemote;
            /**
             * Shared by all Proxy instances and read through getDefaultImpl on each call, so
             * setting it later also affects proxies that already exist.
             */
            public static IPluginService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.hihonor.aipluginengine.pdk.pluginservice.IPluginService";
            }

            /**
             * Sends engineId under code 1 with flags 0, so the call waits for the reply. If
             * transact returns false and a default is set, the default's answer is returned
             * instead. Otherwise readException rethrows any exception the remote side wrote, and
             * then the binder is read. The finally block recycles both parcels on every path,
             * including the early return.
             */
            public IBinder getSplitBinder(int engineId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder _result1;
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.pdk.pluginservice.IPluginService");
                    _data.writeInt(engineId);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && IPluginService.Stub.getDefaultImpl() != null) {
                        IBinder defaultResult = IPluginService.Stub.getDefaultImpl().getSplitBinder(engineId);
                        return defaultResult;
                    }

                    _reply.readException();
                    _result1 = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result1;
            }

            public IBinder getHostBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder _result;
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.pdk.pluginservice.IPluginService");
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    // This is the getSplitBinder check written the other way round. The reply is
                    // read when transact succeeded or no default exists, and only a false return
                    // with a default set goes to the fallback.
                    if (_status || IPluginService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readStrongBinder();
                        return _result;
                    }

                    _result = IPluginService.Stub.getDefaultImpl().getHostBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public int checkPluginInstalled(List<PluginInquiryBody> pluginSet) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.pdk.pluginservice.IPluginService");
                    // Written as a length followed by each element's writeToParcel output, which
                    // matches createTypedArrayList in onTransact.
                    _data.writeTypedList(pluginSet);
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (_status || IPluginService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = IPluginService.Stub.getDefaultImpl().checkPluginInstalled(pluginSet);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getPluginName(int classId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.pdk.pluginservice.IPluginService");
                    _data.writeInt(classId);
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (_status || IPluginService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = IPluginService.Stub.getDefaultImpl().getPluginName(classId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getSplitBinderName(int engineId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.pdk.pluginservice.IPluginService");
                    _data.writeInt(engineId);
                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    if (_status || IPluginService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = IPluginService.Stub.getDefaultImpl().getSplitBinderName(engineId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Returns null, 0 or a null binder for every call, and can be passed to setDefaultImpl as an
     * IPluginService.
     */
    public static class Default implements IPluginService {
        public Default() {
        }

        public IBinder getSplitBinder(int engineId) throws RemoteException {
            return null;
        }

        public IBinder getHostBinder() throws RemoteException {
            return null;
        }

        public int checkPluginInstalled(List<PluginInquiryBody> pluginSet) throws RemoteException {
            return 0;
        }

        public String getPluginName(int engineId) throws RemoteException {
            return null;
        }

        public String getSplitBinderName(int engineId) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
