/*
 * Routes the service's logging to android.util.Log under the single tag AI_VOICE_SERVICE,
 * prefixing each message with the caller's tag. A static initializer reads the
 * ro.logsystem.usertype system property once, through reflection. It turns verbose, debug and info
 * output on only when the property equals "3"; warning and error output is always on. Every
 * message passes through encodeLog, which escapes percent and dollar signs and cuts the text at a
 * JSONException class name. Error output also hides stack traces for JSON exceptions and for
 * certain other exception types.
 */
package com.hihonor.voicekit.voiceservice.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

public abstract class LogUtil {
    public static final String TAG = "AI_VOICE_SERVICE";

    private static final String PROPERTY_DEBUG_ON = "ro.logsystem.usertype";

    private static final int MAX_LENGTH = 2000;

    private static final int OUT_OF_JSON_ARRAY_INDEX = -1;

    private static final String COLON = ": ";

    private static final String DEBUG_ON = "3";

    private static final String DEBUG_OFF = "0";

    private static final String FROM_JSON_EXCEPTION = "_from JSONException!";

    /**
     * The five level flags are written only by init at class load, so a change to the property
     * takes effect only in a new process.
     */
    private static boolean isLogV;

    private static boolean isLogD;

    private static boolean isLogI;

    private static boolean isLogW;

    private static boolean isLogE;

    /**
     * Looks up SystemPropertiesEx.get by reflection; a missing class or method, a reflective
     * failure or an empty result all fall back to defaultValue.
     */
    private static String getProp(String envName, String defaultValue) {
        try {
            final Class<?> propsClass = Class.forName("com.hihonor.android.os.SystemPropertiesEx");
            final Method m = propsClass.getDeclaredMethod("get", String.class, String.class);
            Object object = propsClass.newInstance();
            final String ret = (String) m.invoke(object, envName, defaultValue);
            if (!android.text.TextUtils.isEmpty(ret)) {
                return ret;
            }
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            Log.e(TAG, "get debug level error:" + e);
        }
        return defaultValue;
    }

    private static boolean isDebugOn() {
        String debugOnFlag = getProp(PROPERTY_DEBUG_ON, DEBUG_OFF);
        // This line calls Log.i directly, so it prints regardless of the flags being computed.
        Log.i(TAG, "debugOnFlag is:" + debugOnFlag);
        return DEBUG_ON.equals(debugOnFlag);
    }

    private static void init() {
        boolean isDebug = isDebugOn();
        isLogV = isDebug;
        isLogD = isDebug;
        isLogI = isDebug;
        // Warnings and errors stay enabled whatever the property says.
        isLogW = true;
        isLogE = true;
    }

    static {
        init();
    }

    public static boolean isDebugable() {
        return isLogD;
    }

    public static void verbose(String tag, String msg) {
        if (isLogV) {
            Log.v(TAG, encodeLog(tag + COLON + msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (isLogD) {
            // Only this two-argument debug overload splits long text through printLongLog; every
            // other overload sends a single Log call.
            printLongLog(TAG, tag + COLON + msg);
        }
    }

    public static void debug(String tag, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(tag + COLON), tr);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(tag + COLON + msg), tr);
        }
    }

    public static void info(String tag, String msg) {
        if (isLogI) {
            Log.i(TAG, encodeLog(tag + COLON + msg));
        }
    }

    public static void info(String tag, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(tag + COLON), tr);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(tag + COLON + msg), tr);
        }
    }

    public static void warning(String tag, String msg) {
        if (isLogW) {
            Log.w(TAG, encodeLog(tag + COLON + msg));
        }
    }

    public static void warning(String tag, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(tag + COLON), tr);
        }
    }

    public static void warning(String tag, String msg, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(tag + COLON + msg), tr);
        }
    }

    public static void error(String tag, String msg) {
        if (!isLogE) {
            return;
        }
        Log.e(TAG, encodeLog(tag + COLON + msg));
    }

    public static void error(String tag, Throwable tr) {
        if (!isLogE) {
            return;
        }
        String log = tag + COLON;
        // Four cases apply. A JSON exception prints no stack trace, only a fixed suffix. A
        // sensitive type prints only its class name. Any other throwable prints with its stack
        // trace. A null throwable appends the word null.
        if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
            Log.e(TAG, encodeLog(log) + " from JSONException!");
        } else if (tr != null && isSensitiveException(tr)) {
            Log.e(TAG, encodeLog(log) + tr.getClass());
        } else if (tr != null) {
            Log.e(TAG, encodeLog(log), tr);
        } else {
            Log.e(TAG, encodeLog(log) + "null");
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (!isLogE) {
            return;
        }
        String log = tag + COLON + msg;
        // The same four-way choice as the tag-only overload, with msg included in the text before
        // encoding.
        if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
            Log.e(TAG, encodeLog(log) + " from JSONException!");
        } else if (tr != null && isSensitiveException(tr)) {
            Log.e(TAG, encodeLog(log) + tr.getClass());
        } else if (tr != null) {
            Log.e(TAG, encodeLog(log), tr);
        } else {
            Log.e(TAG, encodeLog(log) + "null");
        }
    }

    private static void printLongLog(String tag, String msg) {
        if (isLogD) {
            // Splits the message into chunks of MAX_LENGTH characters, each encoded separately. A
            // 4500-character message logs as 0-2000, 2000-4000 and 4000-4500, three lines. An
            // empty message logs nothing, because the loop body never runs.
            for (int i = 0; i < msg.length(); i += MAX_LENGTH) {
                if (msg.length() <= i + MAX_LENGTH) {
                    Log.d(tag, encodeLog(msg.substring(i)));
                } else {
                    Log.d(tag, encodeLog(msg.substring(i, i + MAX_LENGTH)));
                }
            }
        }
    }

    private static String encodeLog(String mlog) {
        // Percent is escaped before dollar; in the other order, the %24 produced for a dollar
        // would become %2524. Example: a$b% becomes a%24b%25.
        if (mlog.indexOf('%') >= 0) {
            mlog = mlog.replace("%", "%25");
        }
        if (mlog.indexOf('$') >= 0) {
            mlog = mlog.replace("$", "%24");
        }
        // Everything from the first occurrence of that class name onward is dropped and replaced
        // by _from JSONException!. For "parse: org.json.JSONException: x", only "parse: " survives
        // before the suffix.
        int index = mlog.indexOf("org.json.JSONException");
        if (index != OUT_OF_JSON_ARRAY_INDEX) {
            return mlog.substring(0, index) + FROM_JSON_EXCEPTION;
        }
        return mlog;
    }

    /**
     * Matches by assignability, so subclasses of the listed exception and error types also count
     * as sensitive; each if block can only set the flag to true.
     */
    private static boolean isSensitiveException(Throwable tr) {
        boolean sensitiveFlag = false;
        if ((FileNotFoundException.class.isAssignableFrom(tr.getClass()) ||
                JarException.class.isAssignableFrom(tr.getClass()))
                || MissingResourceException.class.isAssignableFrom(tr.getClass())) {
            sensitiveFlag = true;
        }
        if (NotOwnerException.class.isAssignableFrom(tr.getClass())) {
            sensitiveFlag = true;
        }
        if (ConcurrentModificationException.class.isAssignableFrom(tr.getClass())
                || BindException.class.isAssignableFrom(tr.getClass())
                || OutOfMemoryError.class.isAssignableFrom(tr.getClass())) {
            sensitiveFlag = true;
        }
        if (StackOverflowError.class.isAssignableFrom(tr.getClass())) {
            sensitiveFlag = true;
        }
        return sensitiveFlag;
    }
}
