/*
 * Forwards operation reports from this process to a report service reached through a core service
 * binder. setCoreService stores the core binder. On each report it is converted to ICoreService,
 * asked for the report binder, and that binder is wrapped as IReportService. If a step yields null
 * or throws RemoteException, the report is dropped; a missing core service and a RemoteException
 * are logged.
 */
package com.hihonor.aipluginengine.pdk.report;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.central.ICoreService;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

public class ReportManager {
    private static final String TAG = "ReportManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ReportManager reportManager;
    /**
     * Set by setCoreService and read again on every report, so a later call takes effect for the
     * next report.
     */
    private IBinder mCoreService;

    private ReportManager() {
    }

    public void setCoreService(IBinder coreService) {
        this.mCoreService = coreService;
    }

    public static ReportManager getInstance() {
        if (reportManager == null) {
            synchronized(ReportManager.class) {
                if (reportManager == null) {
                    reportManager = new ReportManager();
                }
            }
        }

        return reportManager;
    }

    public void onOperationReport(int eventId, OperationReportInfo operationInfo) {
        RunLog.d("ReportManager", "onOperationReport");
        IReportService reportCore = this.getReportCore();
        if (reportCore != null) {
            try {
                // Clears the incoming caller's identity so that the outgoing call runs as this
                // process. The finally block restores it even if the call throws.
                long token = Binder.clearCallingIdentity();
                try {
                    reportCore.onOperationReport(eventId, operationInfo);
                } finally {
                    Binder.restoreCallingIdentity(token);
                }
            } catch (RemoteException e) {
                // A remote failure is logged and swallowed, so the caller gets no sign that the
                // report was lost.
                RunLog.e("ReportManager", "onOperationReport: RemoteException", e);
            }
        }

    }

    private IReportService getReportCore() {
        ICoreService coreService = ICoreService.Stub.asInterface(this.mCoreService);
        if (coreService == null) {
            RunLog.e("ReportManager", "coreService is null");
            return null;
        } else {
            try {
                // A null report binder gives a null IReportService, and onOperationReport then
                // sends nothing.
                return IReportService.Stub.asInterface(coreService.getReportCoreBinder());
            } catch (RemoteException e) {
                RunLog.e("ReportManager", "getReportCore: RemoteException", e);
                return null;
            }
        }
    }
}
