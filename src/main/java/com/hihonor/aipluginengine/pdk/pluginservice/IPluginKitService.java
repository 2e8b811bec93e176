/*
 * Defines a Binder IPC contract for a plugin service whose eleven calls take a package name,
 * optionally a session id or a list of inquiry bodies, and return a binder, a name, a status code
 * or a flag. A client converts an IBinder with Stub.asInterface and gets the local object
 * in-process or a Proxy otherwise. The Proxy writes the interface token and arguments into a
 * Parcel and transacts with a numbered code. On the service side Stub.onTransact checks the token,
 * reads the arguments in the same order, calls the implementation and writes a no-exception header
 * and then the result. A process-wide default implementation, shared by all proxies, answers calls
 * whose code the remote side does not handle.
 */
package com.hihonor.aipluginengine.pdk.pluginservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * IPluginKitService interface
 */
public interface IPluginKitService extends IInterface {

    /**
     * getSplitBinder
     *
     * @param pkgName pkg name
     * @return the split binder 对象
     * @throws RemoteException
     */
    IBinder getSplitBinder(String pkgName) throws RemoteException;

    /**
     * getSplitBinderWithSessionId
     *
     * @param pkgName pkg name
     * @param sessionId session id
     * @return the split binder 对象
     * @throws RemoteException
     */
    IBinder getSplitBinderWithSessionId(String pkgName, String sessionId) throws RemoteException;

    /**
     * getHostBinder
     *
     * @param pkgName pkg name
     * @return the host binder 对象
     * @throws RemoteException
     */
    IBinder getHostBinder(String pkgName) throws RemoteException;

    /**
     * getHostBinderWithSessionId
     *
     * @param pkgName pkg name
     * @param sessionId session id
     * @return the host binder 对象
     * @throws RemoteException
     */
    IBinder getHostBinderWithSessionId(String pkgName, String sessionId) throws RemoteException;

    /**
     * checkPluginInstalled
     *
     * @param kitInquiryBody kitinquiry Body list
     * @return State code
     * @throws RemoteException
     */
    int checkPluginInstalled(List<PluginKitInquiryBody> kitInquiryBody) throws RemoteException;

    /**
     * getPluginName
     *
     * @param pkgName pkg name
     * @return 插件应用名
     * @throws RemoteException
     */
    String getPluginName(String pkgName) throws RemoteException;

    /**
     * getPluginNameWithSessionId
     *
     * @param pkgName pkg name
     * @param sessionId session id
     * @return 插件应用名
     * @throws RemoteException
     */
    String getPluginNameWithSessionId(String pkgName, String sessionId) throws RemoteException;

    /**
     * getSplitBinderName
     *
     * @param pkgName pkg name
     * @return split binder name
     * @throws RemoteException
     */
    String getSplitBinderName(String pkgName) throws RemoteException;

    /**
     * getSplitBinderNameWithSessionId
     *
     * @param pkgName pkg name
     * @param sessionId session id
     * @return split binder name
     * @throws RemoteException
     */
    String getSplitBinderNameWithSessionId(String pkgName, String sessionId) throws RemoteException;

    /**
     * flowControlReport
     *
     * @param pkgName pkg name
     * @return 流控上报请求结果
     * @throws RemoteException
     */
    boolean flowControlReport(String pkgName) throws RemoteException;

    /**
     * flowControlReportWithSessionId
     *
     * @param pkgName pkg name
     * @param sessionId session id
     * @return 流控上报请求结果
     * @throws RemoteException
     */
    boolean flowControlReportWithSessionId(String pkgName, String sessionId) throws RemoteException;

    /**
     * Default Implementation for IPluginKitService
     */
    class Default implements IPluginKitService {
        /**
         * Each Default method ignores its arguments and returns null, 0 or false with no side
         * effects, so an instance passed to setDefaultImpl supplies these values for calls the
         * remote side does not handle.
         */
        @Override
        public IBinder getSplitBinder(String pkgName) throws RemoteException {
            return null;
        }

        @Override
        public IBinder getSplitBinderWithSessionId(String pkgName, String sessionId) throws RemoteException {
            return null;
        }

        @Override
        public IBinder getHostBinder(String pkgName) throws RemoteException {
            return null;
        }

        @Override
        public IBinder getHostBinderWithSessionId(String pkgName, String sessionId) throws RemoteException {
            return null;
        }

        /**
         * The status is 0 for any input, including a null or empty list.
         */
        @Override
        public int checkPluginInstalled(List<PluginKitInquiryBody> kitInquiryBody) throws RemoteException {
            return 0;
        }

        @Override
        public String getPluginName(String pkgName) throws RemoteException {
            return null;
        }

        @Override
        public String getPluginNameWithSessionId(String pkgName, String sessionId) throws RemoteException {
            return null;
        }

        @Override
        public String getSplitBinderName(String pkgName) throws RemoteException {
            return null;
        }

        @Override
        public String getSplitBinderNameWithSessionId(String pkgName, String sessionId) throws RemoteException {
            return null;
        }

        @Override
        public boolean flowControlReport(String pkgName) throws RemoteException {
            return false;
        }

        @Override
        public boolean flowControlReportWithSessionId(String pkgName, String sessionId) throws RemoteException {
            return false;
        }

        /**
         * A Default has no binder of its own, so it cannot be sent to another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Stub for IPluginKitService
     */
    abstract class Stub extends Binder implements IPluginKitService {
        /**
         * Every Proxy call writes this descriptor as its interface token, and enforceInterface in
         * onTransact checks it. The constructor also registers this object under it for
         * queryLocalInterface. Client and service must use the same string, or every call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.hihonor.aipluginengine.pdk.pluginservice.IPluginKitService";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION and are shared by Proxy and
         * onTransact. If a client and a service are built with different numbering, calls reach
         * the wrong method. Inserting a code in the middle shifts every later one; for example,
         * flowControlReportWithSessionId is FIRST_CALL_TRANSACTION + 10.
         */
        static final int TRANSACTION_getSplitBinder = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_getSplitBinderWithSessionId = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_getHostBinder = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_getHostBinderWithSessionId = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_checkPluginInstalled = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_getPluginName = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_getPluginNameWithSessionId = IBinder.FIRST_CALL_TRANSACTION + 6;

        static final int TRANSACTION_getSplitBinderName = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_getSplitBinderNameWithSessionId = IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_flowControlReport = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_flowControlReportWithSessionId = IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * Construct
         */
        public Stub() {
            // Attaching this object under DESCRIPTOR makes queryLocalInterface on the same binder
            // return it. That is how asInterface skips the Proxy and Parcel marshalling for
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.hihonor.aipluginengine.pdk.pluginservice.IPluginKitService interface,
         * generating a proxy if needed.
         *
         * @param obj binder object
         * @return com.hihonor.aipluginengine.pdk.pluginservice.IPluginKitService Interface
         */
        public static IPluginKitService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object attached by the Stub constructor when the
            // binder lives in this process. For a remote binder it returns null, and the code
            // falls through to the Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // An attached object is returned directly only if it actually implements this
            // interface; anything else is wrapped like a remote binder.
            if (iInterface != null && (iInterface instanceof IPluginKitService)) {
                return (IPluginKitService) iInterface;
            }
            // A new Proxy is created on every call for a remote binder; nothing is cached here.
            return new IPluginKitService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            boolean bool;
            switch (code) {
                case TRANSACTION_flowControlReportWithSessionId:
                    // The case order in this switch does not matter. Each call case first runs
                    // enforceInterface, which throws SecurityException when the caller's token
                    // differs from DESCRIPTOR. It then reads the arguments in the order the Proxy
                    // wrote them.
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the first readString is the
                    // package name and the second is the session id, matching the Proxy's write
                    // order. Swapping the reads would swap the two values.
                    bool = this.flowControlReportWithSessionId(data.readString(), data.readString());
                    // The no-exception header must precede the result: the Proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false; the Proxy turns any
                    // nonzero int back into true.
                    reply.writeInt(bool ? 1 : 0);
                    return true;
                case TRANSACTION_flowControlReport:
                    data.enforceInterface(descriptor);
                    bool = this.flowControlReport(data.readString());
                    reply.writeNoException();
                    reply.writeInt(bool ? 1 : 0);
                    return true;
                case TRANSACTION_getSplitBinderNameWithSessionId:
                    data.enforceInterface(descriptor);
                    // A null name is written as a null string and reaches the client as null.
                    String result3 = this.getSplitBinderNameWithSessionId(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result3);
                    return true;
                case TRANSACTION_getSplitBinderName:
                    data.enforceInterface(descriptor);
                    String result2 = this.getSplitBinderName(data.readString());
                    reply.writeNoException();
                    reply.writeString(result2);
                    return true;
                case TRANSACTION_getPluginNameWithSessionId:
                    data.enforceInterface(descriptor);
                    String result1 = this.getPluginNameWithSessionId(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result1);
                    return true;
                case TRANSACTION_getPluginName:
                    data.enforceInterface(descriptor);
                    String result = this.getPluginName(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_checkPluginInstalled:
                    data.enforceInterface(descriptor);
                    // createTypedArrayList rebuilds the list through PluginKitInquiryBody.CREATOR
                    // from the count-prefixed entries written by writeTypedList. A null list sent
                    // by the client arrives as null, and an empty list arrives empty.
                    int i = this.checkPluginInstalled(data.createTypedArrayList(PluginKitInquiryBody.CREATOR));
                    reply.writeNoException();
                    // The implementation's status code is passed through unchanged.
                    reply.writeInt(i);
                    return true;
                case TRANSACTION_getHostBinderWithSessionId:
                    data.enforceInterface(descriptor);
                    IBinder result6 = this.getHostBinderWithSessionId(data.readString(), data.readString());
                    reply.writeNoException();
                    // writeStrongBinder sends a reference to the returned binder rather than its
                    // contents, so the client can call the object directly; a null result arrives
                    // as null.
                    reply.writeStrongBinder(result6);
                    return true;
                case TRANSACTION_getHostBinder:
                    data.enforceInterface(descriptor);
                    IBinder result5 = this.getHostBinder(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result5);
                    return true;
                case TRANSACTION_getSplitBinderWithSessionId:
                    data.enforceInterface(descriptor);
                    IBinder result4 = this.getSplitBinderWithSessionId(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result4);
                    return true;
                case TRANSACTION_getSplitBinder:
                    data.enforceInterface(descriptor);
                    IBinder result7 = this.getSplitBinder(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result7);
                    return true;
                // The descriptor query is answered with the descriptor alone, with no token check
                // and no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    // Other codes go to Binder.onTransact, which handles the remaining system
                    // codes and returns false for unknown ones. A false result here is what sends
                    // a Proxy to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * setDefaultImpl
         *
         * @param impl impl
         * @return boolean
         */
        public static boolean setDefaultImpl(IPluginKitService impl) {
            // The default lives in one static field shared by every Proxy in the process. Once a
            // default is stored, any further call throws, whatever the argument. A null argument
            // before that returns false and stores nothing.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * getDefaultImpl
         *
         * @return com.hihonor.aipluginengine.pdk.pluginservice.IPluginKitService
         */
        public static IPluginKitService getDefaultImpl() {
            // Returns null until setDefaultImpl has stored a non-null implementation.
            return Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IPluginKitService {
            /**
             * Read through getDefaultImpl by every Proxy method whenever its transaction comes
             * back unhandled.
             */
            public static IPluginKitService sDefaultImpl;

            /**
             * All calls are sent to this binder, and asBinder returns it, so the proxy can be
             * passed on as the binder it wraps.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor that each call writes as its token.
             */
            public String getInterfaceDescriptor() {
                return IPluginKitService.Stub.DESCRIPTOR;
            }

            /**
             * Each proxy call follows the same steps. It takes two pooled Parcels, writes the
             * token and then the arguments, and transacts synchronously with flags 0. If the code
             * is unhandled and a default exists, it calls the default; otherwise it reads the
             * exception header and then the result.
             */
            @Override
            public IBinder getSplitBinder(String pkgName) throws RemoteException {
                // Parcels come from a pool and go back in the finally block. That block also runs
                // on the early return to the default and when readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    // transact returns false when the remote onTransact did not handle the code.
                    // With a default set, the same arguments are passed to it locally; without
                    // one, execution goes on to read the reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSplitBinder, data, reply, 0) && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().getSplitBinder(pkgName);
                        return _result;
                    }

                    // readException rethrows an exception the service side recorded in the reply;
                    // it must come before the result because that header precedes it.
                    reply.readException();
                    // readStrongBinder yields a reference to the binder the service returned, or
                    // null if it returned null.
                    _result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public IBinder getSplitBinderWithSessionId(String pkgName, String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    // The session id is written after the package name because onTransact reads
                    // the package name first.
                    data.writeString(sessionId);
                    // The fallback receives the caller's original arguments, not the parcel.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSplitBinderWithSessionId, data, reply, 0) && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().getSplitBinderWithSessionId(pkgName, sessionId);
                        return _result;
                    }

                    reply.readException();
                    _result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public IBinder getHostBinder(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    // The host binder lookup uses the same fallback rule and reply layout as the
                    // split binder lookup, differing only in its transaction code.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getHostBinder, data, reply, 0) && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().getHostBinder(pkgName);
                        return _result;
                    }

                    reply.readException();
                    _result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public IBinder getHostBinderWithSessionId(String pkgName, String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    // Argument order again matters: package name first, session id second.
                    data.writeString(sessionId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getHostBinderWithSessionId, data, reply, 0) && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().getHostBinderWithSessionId(pkgName, sessionId);
                        return _result;
                    }

                    reply.readException();
                    // A null host binder from the service comes back as null.
                    _result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public int checkPluginInstalled(List<PluginKitInquiryBody> kitInquiryBody) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    // writeTypedList writes the element count and then each body through its own
                    // writeToParcel. A null list is written with count -1, which the service reads
                    // back as null.
                    data.writeTypedList(kitInquiryBody);
                    if (!this.mRemote.transact(Stub.TRANSACTION_checkPluginInstalled, data, reply, 0) && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().checkPluginInstalled(kitInquiryBody);
                        return _result;
                    }

                    reply.readException();
                    // The status int is returned exactly as the service wrote it.
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public String getPluginName(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getPluginName, data, reply, 0) && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().getPluginName(pkgName);
                        return _result;
                    }

                    reply.readException();
                    // readString returns null when the service returned a null name.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public String getPluginNameWithSessionId(String pkgName, String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(sessionId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getPluginNameWithSessionId, data, reply, 0) && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().getPluginNameWithSessionId(pkgName, sessionId);
                        return _result;
                    }

                    reply.readException();
                    // Same reply layout as getPluginName: exception header, then a possibly null
                    // string.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public String getSplitBinderName(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSplitBinderName, data, reply, 0) && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().getSplitBinderName(pkgName);
                        return _result;
                    }

                    reply.readException();
                    // The split binder name is read the same way, so a null from the service stays
                    // null.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public String getSplitBinderNameWithSessionId(String pkgName, String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(sessionId);
                    // Although split across two lines, this is the same rule as the other calls:
                    // fall back only when the code was unhandled and a default exists.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSplitBinderNameWithSessionId, data, reply, 0)
                        && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().getSplitBinderNameWithSessionId(pkgName, sessionId);
                        return _result;
                    }

                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean flowControlReport(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    // The flow-control calls keep the transact result in a local variable but
                    // apply the same fallback rule as the others.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_flowControlReport, data, reply, 0);
                    if (!_status && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().flowControlReport(pkgName);
                        return _result;
                    }

                    reply.readException();
                    // The service writes 1 or 0, and any nonzero value reads as true.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean flowControlReportWithSessionId(String pkgName, String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(IPluginKitService.Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(sessionId);
                    // Both strings are written before transacting, in the order onTransact reads
                    // them.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_flowControlReportWithSessionId, data, reply, 0);
                    if (!_status && IPluginKitService.Stub.getDefaultImpl() != null) {
                        _result = IPluginKitService.Stub.getDefaultImpl().flowControlReportWithSessionId(pkgName, sessionId);
                        return _result;
                    }

                    reply.readException();
                    // The same decoding applies here, while a result from the default is returned
                    // unchanged.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }
        }
    }
}
