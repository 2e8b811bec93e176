/*
 * Logs SDK messages to the Android log under one fixed tag, with the same level switches, escaping
 * and exception filtering as the nlg log helper. The difference is how the switches are set. On
 * first use of the class, the static block runs init, which reads a system property through
 * reflection. Info, debug and verbose output are enabled only when that property equals "3", while
 * warning and error stay on. The single-message debug overload also splits long text into pieces
 * before logging.
 */
package com.hihonor.voicekit.nlu;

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

/**
 * log utility.
 *
 */
public abstract class LogUtil {
    public static final String TAG = "NLU_SDK";

    private static final String DEBUG_ON = "3";

    private static final String DEBUG_OFF = "0";

    private static final String PROPERTY_DEBUG_ON = "ro.logsystem.usertype";

    private static final int OUT_OF_JSON_ARRAY_INDEX = -1;

    private static final String COLON = ": ";

    /**
     * Chunk size, in characters, used by printLongLog.
     */
    private static final int MAX_LENGTH = 2000;

    private static boolean isLogI;

    private static boolean isLogD;

    private static boolean isLogV;

    private static boolean isLogW;

    private static boolean isLogE;

    static {
        init();
    }

    /**
     * Calls SystemPropertiesEx.get through reflection on a new instance of that class. If the
     * class or method cannot be found or called, the failure is logged and defValue is returned;
     * an empty result also falls back to defValue.
     */
    private static String getProp(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> systemPropertiesClass = Class.forName("com.hihonor.android.os.SystemPropertiesEx");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            String temp = (String) getMethod.invoke(systemPropertiesClass.newInstance(), key, defValue);
            if (!TextUtils.isEmpty(temp)) {
                value = temp;
            }
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Log.e(TAG, "get debug level error:" + e);
        }
        return value;
    }

    private static boolean isDebugOn() {
        // Defaults to "0", so when the property cannot be read the three debug-level switches end
        // up off.
        String debugOnFlag = getProp(PROPERTY_DEBUG_ON, DEBUG_OFF);
        // Uses Log.i directly rather than info, so this line prints even when info logging is then
        // turned off.
        Log.i(TAG, "debugOnFlag is:" + debugOnFlag);
        return DEBUG_ON.equals(debugOnFlag);
    }

    /**
     * Runs once from the static block, so the property is read only on first use of the class; a
     * later change to it has no effect in this process.
     */
    private static void init() {
        boolean isDebugOn = isDebugOn();
        isLogI = isDebugOn;
        isLogD = isDebugOn;
        isLogV = isDebugOn;
        // Warnings and errors are enabled whatever the property holds.
        isLogW = true;
        isLogE = true;
    }

    public static boolean isDebugable() {
        return isLogD;
    }

    public static void verbose(String classTag, String msg) {
        if (isLogV) {
            Log.v(TAG, encodeLog(classTag + COLON + msg));
        }
    }

    public static void debug(String classTag, String msg) {
        if (isLogD) {
            // Goes through printLongLog, unlike the other overloads, so a long message is split
            // across several Log.d lines.
            printLongLog(TAG, classTag + COLON + msg);
        }
    }

    public static void debug(String classTag, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(classTag + COLON), tr);
        }
    }

    public static void debug(String classTag, String msg, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(classTag + COLON + msg), tr);
        }
    }

    public static void info(String classTag, String msg) {
        if (isLogI) {
            Log.i(TAG, encodeLog(classTag + COLON + msg));
        }
    }

    public static void info(String classTag, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(classTag + COLON), tr);
        }
    }

    public static void info(String classTag, String msg, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(classTag + COLON + msg), tr);
        }
    }

    public static void warning(String classTag, String msg) {
        if (isLogW) {
            Log.w(TAG, encodeLog(classTag + COLON + msg));
        }
    }

    public static void warning(String classTag, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(classTag + COLON), tr);
        }
    }

    public static void warning(String classTag, String msg, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(classTag + COLON + msg), tr);
        }
    }

    public static void error(String classTag, String msg) {
        if (isLogE) {
            Log.e(TAG, encodeLog(classTag + COLON + msg));
        }
    }

    /**
     * Same filtering as the nlg helper: JSON exceptions become a fixed note, listed sensitive
     * types print only their class, other throwables print with their trace, and null appends the
     * word null.
     */
    public static void error(String classTag, Throwable tr) {
        if (isLogE) {
            String mlog = classTag + COLON;
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, encodeLog(mlog) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                Log.e(TAG, encodeLog(mlog) + tr.getClass());
            } else if (tr != null) {
                Log.e(TAG, encodeLog(mlog), tr);
            } else {
                Log.e(TAG, encodeLog(mlog) + "null");
            }
        }
    }

    public static void error(String classTag, String msg, Throwable tr) {
        if (isLogE) {
            String mlog = classTag + COLON + msg;
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, encodeLog(mlog) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                Log.e(TAG, encodeLog(mlog) + tr.getClass());
            } else if (tr != null) {
                Log.e(TAG, encodeLog(mlog), tr);
            } else {
                Log.e(TAG, encodeLog(mlog) + "null");
            }
        }
    }

    private static void printLongLog(String tag, String msg) {
        int start = 0;
        int end = 0;
        // Walks the message in 2000-character windows. A 4500-character message gives windows 0 to
        // 2000, 2000 to 4000 and 4000 to 4500, so three Log.d calls; an empty message logs
        // nothing.
        while (start < msg.length()) {
            end = msg.length() > start + MAX_LENGTH ? start + MAX_LENGTH
                    : msg.length();
            // Each piece is escaped separately, so a piece can grow past MAX_LENGTH once its
            // characters are escaped.
            Log.d(tag, encodeLog(msg.substring(start, end)));
            start = end;
        }
    }

    /**
     * 对含有特殊字符的日志信息进行编码.
     *
     * @param mlog 源日志字符串.
     * @return 编码后的日志字符串.
     */
    private static String encodeLog(String mlog) {
        // Percent goes first, so the escapes added below are not escaped again.
        if (mlog.indexOf('%') >= 0) {
            mlog = mlog.replace("%", "%25");
        }
        if (mlog.indexOf('$') >= 0) {
            mlog = mlog.replace("$", "%24");
        }
        if (mlog.indexOf('\r') >= 0) {
            mlog = mlog.replace("\r","%0D");
        }
        if (mlog.indexOf('\n') >= 0) {
            mlog = mlog.replace("\n", "%0A");
        }
        // 解决json异常信息可以直接打印到用户可见文件里的问题
        int index = mlog.indexOf("org.json.JSONException");
        // Cuts the text at the first occurrence of the JSONException class name and appends a
        // fixed note, which drops the exception's message.
        if (index != OUT_OF_JSON_ARRAY_INDEX) {
            mlog = mlog.substring(0, index) + " from JSONException!";
        }
        return mlog;
    }

    /**
     * 判断异常是否为敏感异常.
     *
     * @param tr 异常类实体.
     * @return 是否为敏感异常.
     */
    private static boolean isSensitiveException(Throwable tr) {
        // Subclasses of the listed types also match, because each test uses isAssignableFrom; tr
        // must be non-null, which both error overloads ensure before calling.
        boolean sensitiveFlag = false;

        // 判断是否包含敏感异常
        sensitiveFlag = FileNotFoundException.class.isAssignableFrom(tr.getClass())
                || JarException.class.isAssignableFrom(tr.getClass())
                || MissingResourceException.class.isAssignableFrom(tr.getClass())
                || NotOwnerException.class.isAssignableFrom(tr.getClass())
                || ConcurrentModificationException.class.isAssignableFrom(tr.getClass())
                || BindException.class.isAssignableFrom(tr.getClass())
                || OutOfMemoryError.class.isAssignableFrom(tr.getClass())
                || StackOverflowError.class.isAssignableFrom(tr.getClass());

        return sensitiveFlag;
    }
}
