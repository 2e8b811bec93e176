/*
 * Builds a crash-style text report for a throwable and hands it to the Android DropBox service
 * under the system_app_crash tag. The report lists the process name, PID, UID, package with
 * version code and name, a fixed foreground flag and the build fingerprint, followed by the stack
 * trace.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.app.ApplicationErrorReport;
import android.content.Context;
import android.os.Build;
import android.os.DropBoxManager;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 类描述：上报dropbox
 *
 */
public final class ExceptionLogUtil {

    public static final String SEND_DROPBOX_LAST_MILL = "send_dropbox_time";

    private static final String NEW_LINE_SEPARATOR = System.lineSeparator();
    private static final String TAG = "ExceptionLogUtil";
    private static final long HALF_DAY_HOURS = 12;

    private ExceptionLogUtil() {
    }

    /**
     * report log to dropbox
     */
    public static void addToDropBox(Throwable throwable) {
        VisionLog.info(TAG, "send dropbox msg");
        // The calls below dereference this context, so it must be set before any report is built.
        Context context = ContextHolder.getAppContext();
        // 1024 is only the builder's starting capacity; it grows as the stack trace is appended.
        StringBuilder reportApp = new StringBuilder(1024);
        reportApp.append("Process: ")
            .append(AppUtil.getCurrentProcessName(context))
            .append(NEW_LINE_SEPARATOR);
        reportApp.append("PID: ")
            .append(android.os.Process.myPid())
            .append(NEW_LINE_SEPARATOR);
        reportApp.append("UID: ")
            .append(android.os.Process.myUid())
            .append(NEW_LINE_SEPARATOR);
        reportApp.append("Package: ")
            .append(context.getPackageName())
            .append(" v")
            .append(AppUtil.getCurrentVersionCode(context))
            .append(" (")
            .append(AppUtil.getVersionName(context, AppUtil.getCurrentPkgName(context)))
            .append(")")
            .append(NEW_LINE_SEPARATOR);
        reportApp.append("Foreground: No")
            .append(NEW_LINE_SEPARATOR);
        reportApp.append("Build: ")
            .append(Build.FINGERPRINT)
            .append(NEW_LINE_SEPARATOR);
        // CrashInfo turns the throwable into its stack trace text, which ends the report.
        reportApp.append(new ApplicationErrorReport.CrashInfo(throwable).stackTrace);
        Object object = context.getSystemService(Context.DROPBOX_SERVICE);
        String dropBoxTag = "system_app_crash";
        // If the service lookup returns something other than a DropBoxManager, including null, the
        // report is dropped without notice.
        if (object instanceof DropBoxManager) {
            ((DropBoxManager) object).addText(dropBoxTag, reportApp.toString());
        }
    }

}
