/*
 * Defines a single-method binder interface for sending an operation report, made of an event id
 * and an optional OperationReportInfo, to another process. The Proxy writes the token, the id, a 1
 * or 0 presence marker and then the info's fields. The Stub's onTransact reads them back in that
 * order, calls onOperationReport and replies with only the no-exception header. A static default,
 * set once, answers calls whose transact returns false, and Default ignores every report.
 */
package com.hihonor.aipluginengine.pdk.report;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReportService extends IInterface {
    void onOperationReport(int eventId, OperationReportInfo info) throws RemoteException;

    public static abstract class Stub extends Binder implements IReportService {
        private static final String DESCRIPTOR = "com.hihonor.aipluginengine.pdk.report.IReportService";
        static final int TRANSACTION_onOperationReport = 1;

        public Stub() {
            this.attachInterface(this, "com.hihonor.aipluginengine.pdk.report.IReportService");
        }

        /**
         * Returns null for a null binder, the local object for an in-process binder that attached
         * this descriptor, and a new Proxy otherwise.
         */
        public static IReportService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (IReportService)((iin == null || !(iin instanceof IReportService)) ? new IReportService.Stub.Proxy(obj) : (IReportService)iin);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    OperationReportInfo _arg1;
                    // The int written before the info is the proxy's presence marker. A nonzero
                    // value means the info's fields follow, and zero means the method receives
                    // null.
                    if (data.readInt() != 0) {
                        _arg1 = OperationReportInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    this.onOperationReport(_arg0, _arg1);
                    // Only the exception header is written because the method returns nothing, but
                    // the proxy still reads it and rethrows any remote exception.
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.hihonor.aipluginengine.pdk.report.IReportService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Accepts one non-null fallback for the whole process. A null impl returns false, and any
         * call after one has succeeded throws.
         */
        public static boolean setDefaultImpl(IReportService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IReportService getDefaultImpl() {
            return IReportService.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IReportService {
            private IBinder mRemote;
            public static IReportService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.hihonor.aipluginengine.pdk.report.IReportService";
            }

            /**
             * Waits for the reply because flags is 0. When transact returns false and a default
             * exists, the report goes to the default and no reply is read. The finally block
             * recycles both parcels on either path.
             */
            public void onOperationReport(int eventId, OperationReportInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.pdk.report.IReportService");
                    _data.writeInt(eventId);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && IReportService.Stub.getDefaultImpl() != null) {
                        IReportService.Stub.getDefaultImpl().onOperationReport(eventId, info);
                        return;
                    }

                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Ignores every report and has no binder.
     */
    public static class Default implements IReportService {
        public Default() {
        }

        public void onOperationReport(int eventId, OperationReportInfo info) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
