/*
 * Wraps android.util.Log, adding "Vision_" in front of every tag and replacing a null or empty
 * message with "". Debug output depends on a system property read once. info, warn, debug and the
 * two-argument error skip logging and return 0 for an empty tag. Otherwise they return Log's
 * result.
 */
package com.hihonor.mcs.intelligence.visionkit.log;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

public class VisionLog {
    private static final String PREFIX = "Vision_";
    /**
     * Read once at class initialization; a missing property defaults to 0, which turns debug
     * output off until the process restarts.
     */
    private static final boolean DEBUGGABLE =
            3 == SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);

    private VisionLog() {
    }


    public static int info(String tag, String msg) {
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        return TextUtils.isEmpty(tag) ? 0 : Log.i(PREFIX + tag, msg);
    }


    public static int debug(String tag, String msg) {
        return debug(tag, msg, null);
    }


    /**
     * Returns 0 without logging when debug output is off or the tag is empty. The throwable is
     * attached only when it is non-null.
     */
    public static int debug(String tag, String msg, Throwable tr) {
        if (!DEBUGGABLE) {
            return 0;
        }
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        return tr != null ? Log.d(PREFIX + tag, msg, tr) : Log.d(PREFIX + tag, msg);
    }


    public static int warn(String tag, String msg) {
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        return TextUtils.isEmpty(tag) ? 0 : Log.w(PREFIX + tag, msg);
    }


    /**
     * The tag is not checked here, so a null tag is logged as "Vision_null". The stack trace is
     * attached only when debug output is on.
     */
    public static int error(String tag, String msg, Throwable tr) {
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        if (DEBUGGABLE && tr != null) {
            return Log.e(PREFIX + tag, msg, tr);
        } else {
            return Log.e(PREFIX + tag, msg);
        }
    }


    public static int error(String tag, String msg) {
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        return TextUtils.isEmpty(tag) ? 0 : Log.e(PREFIX + tag, msg);
    }
}
