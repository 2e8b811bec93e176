/*
 * Sends every SDK log line through Android's Log class under one fixed tag, with the caller's tag
 * and a colon at the front of the message. Warning and error output is always on. Verbose, debug
 * and info output is on only when ro.debuggable reads true or ro.logsystem.usertype is "3" or "5",
 * and the static initializer fixes these flags once. Every message passes through encodeLog, long
 * debug text is split into 2000-character pieces, and the error overloads print only the class
 * name for a set of exception types instead of their stack trace.
 */
package com.hihonor.voicekit.dm.device.utils;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

public abstract class LogUtil {
    /**
     * Every line goes out under this Android tag, and the tag that callers pass becomes part of
     * the message text.
     */
    public static final String TAG = "DM_SDK";

    private static final int MAX_LENGTH = 2000;
    private static final int OUT_OF_JSON_ARRAY_INDEX = -1;
    private static final String PROP_DEBUGGABLE = "ro.debuggable";
    private static final String PROP_USERTYPE = "ro.logsystem.usertype";
    private static final String COLON = ": ";
    private static final String FROM_JSON_EXCEPTION = "_from JSONException!";

    private static boolean isLogE;
    private static boolean isLogW;
    private static boolean isLogI;
    private static boolean isLogD;
    private static boolean isLogV;

    /**
     * An unset user type defaults to "1", which matches neither accepted value, so only the
     * debuggable property can enable output then.
     */
    private static final boolean DEBUG_ENABLED = SystemPropertiesEx.getBoolean(PROP_DEBUGGABLE, false)
            || SystemPropertiesEx.get(PROP_USERTYPE, "1").equals("3")
            || SystemPropertiesEx.get(PROP_USERTYPE, "1").equals("5");

    static {
        // This reads the real DEBUG_ENABLED only because that field is declared above the static
        // block. Moved below it, init would read the default false and turn off verbose, debug and
        // info output.
        init();
    }

    private static void init() {
        isLogI = DEBUG_ENABLED;
        isLogD = DEBUG_ENABLED;
        isLogV = DEBUG_ENABLED;
        isLogW = true;
        isLogE = true;
    }

    /**
     * Returns the debug flag, which equals DEBUG_ENABLED as read when the class loaded.
     */
    public static boolean isDebugAble() {
        return isLogD;
    }

    public static void verbose(String tag, String info) {
        if (isLogV) {
            Log.v(TAG, encodeLog(tag + COLON + info));
        }
    }

    public static void debug(String tag, String info) {
        if (isLogD) {
            // Only this overload splits long text; every other level hands the whole message to
            // one Log call.
            printLongLog(TAG, tag + COLON + info);
        }
    }

    public static void debug(String tag, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(tag + COLON), tr);
        }
    }

    public static void debug(String tag, String info, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(tag + COLON + info), tr);
        }
    }

    public static void info(String tag, String info) {
        if (isLogI) {
            Log.i(TAG, encodeLog(tag + COLON + info));
        }
    }

    public static void info(String tag, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(tag + COLON), tr);
        }
    }

    public static void info(String tag, String info, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(tag + COLON + info), tr);
        }
    }

    public static void warning(String tag, String info) {
        if (isLogW) {
            Log.w(TAG, encodeLog(tag + COLON + info));
        }
    }

    public static void warning(String tag, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(tag + COLON), tr);
        }
    }

    public static void warning(String tag, String info, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(tag + COLON + info), tr);
        }
    }

    public static void error(String tag, String info) {
        if (isLogE) {
            Log.e(TAG, encodeLog(tag + COLON + info));
        }
    }

    public static void error(String tag, Throwable tr) {
        if (isLogE) {
            // The checks run in order. A JSONException or subclass prints a fixed note with no
            // trace. A sensitive type prints only Class.toString, such as "class
            // java.io.FileNotFoundException". Any other throwable prints its full stack trace, and
            // null appends the word null.
            String tmpTag = tag + COLON;
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, encodeLog(tmpTag) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                Log.e(TAG, encodeLog(tmpTag) + tr.getClass());
            } else if (tr != null) {
                Log.e(TAG, encodeLog(tmpTag), tr);
            } else {
                Log.e(TAG, encodeLog(tmpTag) + "null");
            }
        }
    }

    public static void error(String tag, String info, Throwable tr) {
        if (isLogE) {
            // Same branch order as the two-argument overload, with info added after the prefix.
            String tmpTag = tag + COLON + info;
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, encodeLog(tmpTag) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                Log.e(TAG, encodeLog(tmpTag) + tr.getClass());
            } else if (tr != null) {
                Log.e(TAG, encodeLog(tmpTag), tr);
            } else {
                Log.e(TAG, encodeLog(tmpTag) + "null");
            }
        }
    }

    /**
     * For example, 4500 characters log as three pieces, [0,2000), [2000,4000) and [4000,4500), and
     * an empty message logs nothing. Each piece is encoded on its own, so escaping can make a
     * printed piece longer than 2000 characters.
     */
    private static void printLongLog(String tag, String info) {
        int start = 0;
        while (start < info.length()) {
            int end = info.length();
            if (end > start + MAX_LENGTH) {
                Log.d(tag, encodeLog(info.substring(start, start + MAX_LENGTH)));
            } else {
                Log.d(tag, encodeLog(info.substring(start)));
            }
            start = start + MAX_LENGTH;
        }
    }

    // Escapes format characters and cuts off anything after a JSON exception name.
    private static String encodeLog(String mlog) {
        // '%' must be escaped before '$' because escaping '$' inserts a '%'. In this order "a$b"
        // becomes "a%24b", while the reverse order would give "a%2524b". "50%" becomes "50%25".
        if (mlog.indexOf('%') >= 0) {
            mlog = mlog.replace("%", "%25");
        }

        if (mlog.indexOf('$') >= 0) {
            mlog = mlog.replace("$", "%24");
        }

        // The class name and everything after it are dropped, so "x: org.json.JSONException: bad"
        // becomes "x: _from JSONException!".
        int index = mlog.indexOf("org.json.JSONException");
        if (index != OUT_OF_JSON_ARRAY_INDEX) {
            mlog = mlog.substring(0, index) + FROM_JSON_EXCEPTION;
        }
        return mlog;
    }

    /**
     * isAssignableFrom tests the runtime class, so subclasses of each listed type count as
     * sensitive too. The result is true as soon as any one check matches.
     */
    private static boolean isSensitiveException(Throwable tr) {
        boolean issensitive = false;

        issensitive = issensitive
                || FileNotFoundException.class.isAssignableFrom(tr.getClass())
                || JarException.class.isAssignableFrom(tr.getClass());

        issensitive = issensitive || MissingResourceException.class.isAssignableFrom(tr.getClass());

        issensitive = issensitive || NotOwnerException.class.isAssignableFrom(tr.getClass());

        issensitive = issensitive
                || ConcurrentModificationException.class.isAssignableFrom(tr.getClass())
                || BindException.class.isAssignableFrom(tr.getClass());
        issensitive = issensitive || OutOfMemoryError.class.isAssignableFrom(tr.getClass());

        issensitive = issensitive || StackOverflowError.class.isAssignableFrom(tr.getClass());

        return issensitive;
    }

}
