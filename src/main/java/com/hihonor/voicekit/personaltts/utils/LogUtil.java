/*
 * Wraps android.util.Log under one fixed tag, prefixing each message with the caller's tag and ":
 * ". Every level is gated by a static flag, and init sets all of them to true when the class
 * loads. Each text passes through encodeLog, which escapes '%' and '$' and truncates from any
 * JSONException class name onward. Debug output for a plain string is split into 2000-character
 * chunks by printLongLog. The error overloads that take a Throwable keep JSONException and the
 * types matched by isSensitiveException away from Log, writing only a marker or the class name
 * instead of a stack trace.
 */
package com.hihonor.voicekit.personaltts.utils;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

public abstract class LogUtil {
    private static final String LOG_TAG = "PERSONAL_TTS_SDK ";

    private static final String COLON = ": ";

    /**
     * Chunk size for printLongLog; a 4500-character message prints as ranges 0–2000, 2000–4000 and
     * 4000–4500.
     */
    private static final int MAX_LENGTH = 2000;

    /**
     * Matches the -1 that String.indexOf returns when the text is absent.
     */
    private static final int OUT_OF_JSON_ARRAY_INDEX = -1;

    private static final String FROM_JSON_EXCEPTION = "_from JSONException!";

    /**
     * These flags have no setter here, so after init every level stays enabled.
     */
    private static boolean isLogI;

    private static boolean isLogD;

    private static boolean isLogV;

    private static boolean isLogW;

    private static boolean isLogE;

    static {
        init();
    }

    private static void init() {
        isLogI = true;
        isLogD = true;
        isLogV = true;
        isLogW = true;
        isLogE = true;
    }

    /**
     * Reflects only the debug flag, not the other levels.
     */
    public static boolean isDebugable() {
        return isLogD;
    }

    public static void verbose(String tag, String msg) {
        if (isLogV) {
            Log.v(LOG_TAG, encodeLog(tag + COLON + msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (isLogD) {
            // Only this overload chunks long text; the other levels send the whole message in one
            // Log call.
            printLongLog(LOG_TAG, tag + COLON + msg);
        }
    }

    public static void debug(String tag, Throwable t) {
        if (isLogD) {
            Log.d(LOG_TAG, encodeLog(tag + COLON), t);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (isLogD) {
            Log.d(LOG_TAG, encodeLog(tag + COLON + msg), t);
        }
    }

    public static void info(String tag, String msg) {
        if (isLogI) {
            Log.i(LOG_TAG, encodeLog(tag + COLON + msg));
        }
    }

    public static void info(String tag, Throwable t) {
        if (isLogI) {
            Log.i(LOG_TAG, encodeLog(tag + COLON), t);
        }
    }

    public static void info(String tag, String msg, Throwable t) {
        if (isLogI) {
            Log.i(LOG_TAG, encodeLog(tag + COLON + msg), t);
        }
    }

    public static void warning(String tag, String msg) {
        if (isLogW) {
            Log.w(LOG_TAG, encodeLog(tag + COLON + msg));
        }
    }

    public static void warning(String tag, Throwable t) {
        if (isLogW) {
            Log.w(LOG_TAG, encodeLog(tag + COLON), t);
        }
    }

    public static void warning(String tag, String msg, Throwable t) {
        if (isLogW) {
            Log.w(LOG_TAG, encodeLog(tag + COLON + msg), t);
        }
    }

    public static void error(String tag, String msg) {
        if (isLogE) {
            Log.e(LOG_TAG, encodeLog(tag + COLON + msg));
        }
    }

    public static void error(String tag, Throwable t) {
        if (!isLogE) {
            return;
        }

        String logMsg = tag + COLON;
        // JSONException is checked first and the throwable itself is never passed to Log, so its
        // message and stack trace are not written, only the fixed marker.
        if (t != null && JSONException.class.isAssignableFrom(t.getClass())) {
            Log.e(LOG_TAG, encodeLog(logMsg) + " from JSONException!");
        } else if (t != null && isSensitiveException(t)) {
            // Appends Class.toString output, e.g. "class java.io.FileNotFoundException", without a
            // stack trace.
            Log.e(LOG_TAG, encodeLog(logMsg) + t.getClass());
        } else if (t != null) {
            Log.e(LOG_TAG, encodeLog(logMsg), t);
        } else {
            // With no throwable, the literal "null" is appended to the encoded prefix.
            Log.e(LOG_TAG, encodeLog(logMsg) + "null");
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (!isLogE) {
            return;
        }

        String logMsg = tag + COLON + msg;
        if (t != null && JSONException.class.isAssignableFrom(t.getClass())) {
            Log.e(LOG_TAG, encodeLog(logMsg) + " from JSONException!");
        } else if (t != null && isSensitiveException(t)) {
            Log.e(LOG_TAG, encodeLog(logMsg) + t.getClass());
        } else if (t != null) {
            Log.e(LOG_TAG, encodeLog(logMsg), t);
        } else {
            Log.e(LOG_TAG, encodeLog(logMsg) + "null");
        }
    }

    private static void printLongLog(String tag, String logMsg) {
        if (!isLogD) {
            return;
        }
        // An empty message logs nothing because the loop body never runs; each chunk is encoded
        // separately, so escaping can make a chunk longer than 2000 characters.
        for (int positionPointer = 0; positionPointer < logMsg.length();) {
            if (logMsg.length() <= (positionPointer + MAX_LENGTH)) {
                Log.d(tag, encodeLog(logMsg.substring(positionPointer)));
            } else {
                Log.d(tag, encodeLog(logMsg.substring(positionPointer, positionPointer + MAX_LENGTH)));
            }
            positionPointer += MAX_LENGTH;
        }
    }

    private static String encodeLog(String mlog) {
        // '%' must be escaped before '$', otherwise the '%' in "%24" would become "%2524"; "a$b%"
        // becomes "a%24b%25".
        if (mlog.indexOf('%') >= 0) {
            mlog = mlog.replace("%", "%25");
        }
        if (mlog.indexOf('$') >= 0) {
            mlog = mlog.replace("$", "%24");
        }

        // Everything from the first occurrence is dropped and replaced, e.g. "x:
        // org.json.JSONException: bad" becomes "x: _from JSONException!".
        int index = mlog.indexOf("org.json.JSONException");
        if (index != OUT_OF_JSON_ARRAY_INDEX) {
            mlog = mlog.substring(0, index) + FROM_JSON_EXCEPTION;
        }
        return mlog;
    }

    /**
     * check for sensitive exception information.
     *
     * @param t the Throwable object
     * @return true if sensitive
     */
    private static boolean isSensitiveException(Throwable t) {
        // isAssignableFrom also matches subclasses of each listed type.
        if (FileNotFoundException.class.isAssignableFrom(t.getClass()) || JarException.class.isAssignableFrom(t.getClass())) {
            return true;
        }

        if (MissingResourceException.class.isAssignableFrom(t.getClass()) || NotOwnerException.class.isAssignableFrom(t.getClass())) {
            return true;
        }

        if (ConcurrentModificationException.class.isAssignableFrom(t.getClass()) || BindException.class.isAssignableFrom(t.getClass())
                || OutOfMemoryError.class.isAssignableFrom(t.getClass())) {
            return true;
        }

        // StackOverflowError and its subclasses return true; every other type reaching this point
        // returns false.
        if (!StackOverflowError.class.isAssignableFrom(t.getClass())) {
            return false;
        }
        return true;
    }
}
