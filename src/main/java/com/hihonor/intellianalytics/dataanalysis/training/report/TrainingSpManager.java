/*
 * Stores training-report state in per-process preference files through SpUtils, as get/put pairs
 * that share a file name and key. Three file prefixes are joined with a suffix: the config and
 * event-record files use the current process name, and the operating file uses either the process
 * name or a report name given by the caller. Every process-scoped accessor first resolves the
 * process name through the cached lookup. When that name is empty, getters log and return a
 * fallback, while setters and clears log and write nothing. The config refresh writes the config
 * values, and couldBeCollected reads them together with the record counters to decide whether an
 * event may be collected.
 */
package com.hihonor.intellianalytics.dataanalysis.training.report;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.tools.SpUtils;

import java.util.HashSet;
import java.util.Set;

public class TrainingSpManager {
    private static final String TAG = "TrainingSpManager";

    /**
     * Prefix of the file holding the limits supplied by the cloud. Each process gets its own file,
     * so limits and counters in one process never touch another's.
     */
    private static final String SP_NAME_OF_CONFIG = "IA_config_";

    /**
     * Prefix of the file holding per-event and total counters. Its "c_" keys share names with the
     * config file's per-event keys but live in a separate file.
     */
    private static final String SP_NAME_OF_EVENT_RECORD = "IA_record_";

    /**
     * Shared prefix for two kinds of entry: report sets, whose suffix is the report name, and the
     * per-process timestamp and app version, whose suffix is the process name.
     */
    private static final String SP_NAME_OF_OPERATING = "IA_training_report_";

    private static final String KEY_OF_REPORTING = "report_key";

    private static final String KEY_OF_LATEST_TIME_STAMP = "latest_time_stamp";

    private static final String KEY_OF_LATEST_APP_VERSION = "latest_app_version";

    /**
     * Cached process name. It stays empty until the platform lookup returns a non-empty value, so
     * an empty result is looked up again on the next call.
     */
    private static String sCurrentProcessName = "";

    private TrainingSpManager() {

    }

    /**
     * Returns the cached name, filling it from Application.getProcessName() when it is empty. The
     * warning is logged on every call that finds the cache empty, including the first.
     */
    public static String getCurrentProcessName() {
        if (TextUtils.isEmpty(sCurrentProcessName)) {
            RunLog.w(TAG, "getCurrentProcessName empty");
            sCurrentProcessName = Application.getProcessName();
        }
        return sCurrentProcessName;
    }

    /**
     * Reads the stored set for one report name; this lookup is not scoped by process. A new empty
     * set is passed as the fallback for a missing entry.
     */
    public static Set<String> getReportValue(Context context, String reportName) {
        return SpUtils.getPrefSet(context, SP_NAME_OF_OPERATING + reportName, KEY_OF_REPORTING,
                new HashSet<>());
    }

    /**
     * Writes under the same file and key that getReportValue reads, so a report name must match
     * exactly for the value to be found again.
     */
    public static void putReportValue(Context context, Set<String> value, String reportName) {
        SpUtils.storePrefSet(context, SP_NAME_OF_OPERATING + reportName, KEY_OF_REPORTING, value);
    }

    /**
     * Returns 0 both when nothing was stored and when the process name is unknown, so callers
     * cannot tell these two cases apart.
     */
    public static long getLatestTimeStamp(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getLatestTimeStamp processName is null");
            return 0;
        }
        return SpUtils.getPrefLong(context,
                SP_NAME_OF_OPERATING + getCurrentProcessName(), KEY_OF_LATEST_TIME_STAMP, 0L);
    }

    public static void putLatestTimeStamp(Context context, long value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putLatestTimeStamp processName is null");
            return;
        }
        SpUtils.storePrefLong(context, SP_NAME_OF_OPERATING
                + getCurrentProcessName(), KEY_OF_LATEST_TIME_STAMP, value);
    }

    /**
     * Follows the same pattern as the timestamp, with an empty string as the fallback for both a
     * missing value and an unknown process name.
     */
    public static String getLatestAppVersion(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getLatestAppVersion processName is null");
            return "";
        }
        return SpUtils.getPrefString(context,
                SP_NAME_OF_OPERATING + getCurrentProcessName(), KEY_OF_LATEST_APP_VERSION, "");
    }

    public static void putLatestAppVersion(Context context, String value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putLatestAppVersion processName is null");
            return;
        }
        SpUtils.storePrefString(context, SP_NAME_OF_OPERATING
                + getCurrentProcessName(), KEY_OF_LATEST_APP_VERSION, value);
    }

    /**
     * The refresh subtracts this from the current time. The 0 fallback makes a first run count as
     * overdue, because now minus 0 is far beyond 24 hours.
     */
    public static long getLatestConfigQueryTimeStamp(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getLatestConfigQueryTimeStamp processName is null");
            return 0;
        }
        return SpUtils.getPrefLong(context, SP_NAME_OF_CONFIG + getCurrentProcessName(), "preQueryTime", 0L);
    }

    /**
     * The refresh writes this after every query attempt, successful or not, which spaces the
     * queries 24 hours apart.
     */
    public static void putLatestConfigQueryTimeStamp(Context context, long value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putLatestConfigQueryTimeStamp processName is null");
            return;
        }
        SpUtils.storePrefLong(context, SP_NAME_OF_CONFIG
                + getCurrentProcessName(), "preQueryTime", value);
    }

    /**
     * Per-event upload flag, stored under "geId_" plus the event id. It defaults to true, so an
     * event with no stored flag is allowed.
     */
    public static boolean getConfigOfGeIdCouldBeUpload(Context context, String geId) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getConfigOfGeIdCouldBeUpload processName is null");
            return true;
        }
        return SpUtils.getPrefBoolean(context,
                SP_NAME_OF_CONFIG + getCurrentProcessName(), "geId_" + geId, true);
    }

    public static void putConfigOfGeIdCouldBeUpload(Context context, String geId, boolean value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putConfigOfGeIdCouldBeUpload processName is null");
            return;
        }
        SpUtils.storePrefBoolean(context,
                SP_NAME_OF_CONFIG + getCurrentProcessName(), "geId_" + geId, value);
    }

    /**
     * Per-event limit, stored under "c_" plus the event id. A missing entry yields -1, which
     * couldBeCollected treats as no per-event limit, whereas an unknown process name yields 0.
     */
    public static int getConfigOfGeIdMaxCount(Context context, String geId) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getConfigOfGeIdMaxCount processName is null");
            return 0;
        }
        return SpUtils.getPrefInt(context, SP_NAME_OF_CONFIG + getCurrentProcessName(), "c_" + geId, -1);
    }

    public static void putConfigOfGeIdMaxCount(Context context, String geId, int value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putConfigOfGeIdMaxCount processName is null");
            return;
        }
        SpUtils.storePrefInt(context, SP_NAME_OF_CONFIG + getCurrentProcessName(), "c_" + geId, value);
    }

    /**
     * Total limit over all events. 0 is both the missing-value fallback and the value a negative
     * cloud limit is clamped to, and couldBeCollected treats 0 as no total limit.
     */
    public static int getConfigOfTotalMaxCount(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getConfigOfTotalMaxCount processName is null");
            return 0;
        }
        return SpUtils.getPrefInt(context, SP_NAME_OF_CONFIG + getCurrentProcessName(), "total_max_count", 0);
    }

    public static void putConfigOfTotalMaxCount(Context context, int value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putConfigOfTotalMaxCount processName is null");
            return;
        }
        SpUtils.storePrefInt(context, SP_NAME_OF_CONFIG + getCurrentProcessName(), "total_max_count", value);
    }

    /**
     * Version of the stored config. 0 means no config was stored or it was cleared, and
     * couldBeCollected then lets every event through without counting it.
     */
    public static int getConfigOfVersionCode(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getConfigOfVersionCode processName is null");
            return 0;
        }
        return SpUtils.getPrefInt(context, SP_NAME_OF_CONFIG + getCurrentProcessName(), "latest_config_version", 0);
    }

    public static void putConfigOfVersionCode(Context context, int value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putConfigOfVersionCode processName is null");
            return;
        }
        SpUtils.storePrefInt(context, SP_NAME_OF_CONFIG + getCurrentProcessName(), "latest_config_version", value);
    }

    /**
     * Removes every config entry of this process, including the query timestamp that shares the
     * file, so the timestamp must be written again after a clear.
     */
    public static void clearConfig(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "clearConfig processName is null");
            return;
        }
        SpUtils.clear(context, SP_NAME_OF_CONFIG + getCurrentProcessName());
    }

    /**
     * Counts collected occurrences of one event in the current window. It uses the same "c_" key
     * name as the event's limit, but in the record file.
     */
    public static int getRecordOfGeIdCount(Context context, String geId) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getRecordOfGeIdCount processName is null");
            return 0;
        }
        return SpUtils.getPrefInt(context, SP_NAME_OF_EVENT_RECORD + getCurrentProcessName(),
                "c_" + geId, 0);
    }

    public static void putRecordOfGeIdCount(Context context, String geId, int value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putRecordOfGeIdCount processName is null");
            return;
        }
        SpUtils.storePrefInt(context,
                SP_NAME_OF_EVENT_RECORD + getCurrentProcessName(), "c_" + geId, value);
    }

    /**
     * Running count of all collected events. couldBeCollected increments it whether or not the
     * event has its own limit.
     */
    public static int getRecordOfTotalCount(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getRecordOfTotalCount processName is null");
            return 0;
        }
        return SpUtils.getPrefInt(context, SP_NAME_OF_EVENT_RECORD + getCurrentProcessName(), "t_c", 0);
    }

    public static void putRecordOfTotalCount(Context context, int value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putRecordOfTotalCount processName is null");
            return;
        }
        SpUtils.storePrefInt(context, SP_NAME_OF_EVENT_RECORD + getCurrentProcessName(), "t_c", value);
    }

    /**
     * The refresh reads this lost-data count for a log line just before clearRecord wipes it.
     */
    public static int getRecordOfLostCount(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "getRecordOfLostCount processName is null");
            return 0;
        }
        return SpUtils.getPrefInt(context, SP_NAME_OF_EVENT_RECORD + getCurrentProcessName(), "LostCountOfRawData", 0);
    }

    public static void putRecordOfLostCount(Context context, int value) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "putRecordOfLostCount processName is null");
            return;
        }
        SpUtils.storePrefInt(context, SP_NAME_OF_EVENT_RECORD + getCurrentProcessName(), "LostCountOfRawData", value);
    }

    /**
     * Wipes all counters of this process, including the lost count, which starts a new counting
     * window.
     */
    public static void clearRecord(Context context) {
        if (TextUtils.isEmpty(getCurrentProcessName())) {
            RunLog.e(TAG, "clearRecord processName is null");
            return;
        }
        SpUtils.clear(context, SP_NAME_OF_EVENT_RECORD + getCurrentProcessName());
    }

}
