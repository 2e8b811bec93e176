/*
 * Writes log lines under the single tag IDS_SDK, with each message built as "pkgName: msg" and
 * escaped by encodeLog before output. Each level has its own switch, and init turns all five on
 * when the class loads. Text messages at debug level are split into pieces of at most 2000
 * characters. Error entries that carry a throwable filter what reaches the log: JSON exceptions
 * and a fixed set of exception types are reduced to a short marker or a class name instead of
 * their message and stack trace.
 */
package com.hihonor.voicekit.ids.utils;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

/**
 * Log工具类.<br>
 * 根据参数控制log的输出, 输出定位到"IDS_SDK:<msg>"
 *
 */
public abstract class LogUtils {
    /**
     * 日志tag
     */
    public static final String TAG = "IDS_SDK";
    /**
     * Largest piece that debug(String, String) writes per Log.d call; longer text is split in
     * steps of this size.
     */
    private static final int MAX_LENGTH = 2000;
    
    private static final String COLON = ": ";
    private static final String FROM_JSON_EXCEPTION = "_from JSONException!";
    
    /**
     * indexOf returns -1 when the text is not found; encodeLog compares against this value.
     */
    private static final int OUT_OF_JSON_ARRAY_INDEX = -1;

    /**
     * Level switches; they are private and set only by init, so as the class stands every level is
     * enabled.
     */
    private static boolean isLogI;
    private static boolean isLogD;
    private static boolean isLogV;
    private static boolean isLogW;
    private static boolean isLogE;

    static {
        // Runs once when the class is loaded, so the switches are set before any logging method
        // can read them.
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
     * debug日志开关
     *
     * @return true表示debug日志开关打开，否则关闭
     */
    public static boolean isDebugable() {
        return isLogD;
    }

    /**
     * 记录详细信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     */
    public static void verbose(String pkgName, String msg) {
        if (isLogV) {
            Log.v(TAG, encodeLog(pkgName + COLON + msg));
        }
    }

    /**
     * 记录调试信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     */
    public static void debug(String pkgName, String msg) {
        if (isLogD) {
            String logStr = pkgName + COLON + msg;
            // Logs the text in 2000-character pieces, each escaped separately, so an escaped piece
            // can grow past 2000. Example: 4500 characters give the pieces [0,2000) and
            // [2000,4000), and then [4000,4500), which the length check below takes as the
            // remainder.
            for (int i = 0; i < logStr.length(); i += MAX_LENGTH) {
                int length = logStr.length();
                if (length <= i + MAX_LENGTH) {
                    String subLogStr = logStr.substring(i);
                    Log.d(TAG, encodeLog(subLogStr));
                } else {
                    String subLogStr = logStr.substring(i, i + MAX_LENGTH);
                    Log.d(TAG, encodeLog(subLogStr));
                }
            }
        }
    }

    /**
     * 当前正在运行的应用程序的打印调试信息。
     *
     * @param pkgName package name
     * @param tr throwable
     */
    public static void debug(String pkgName, Throwable tr) {
        if (isLogD) {
            // Only the prefix is escaped; the throwable is handed to Log.d, which prints it with
            // its stack trace.
            Log.d(TAG, encodeLog(pkgName + COLON), tr);
        }
    }

    /**
     * 当前正在运行的应用程序的打印调试信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     * @param tr throwable
     */
    public static void debug(String pkgName, String msg, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(pkgName + COLON + msg), tr);
        }
    }

    /**
     * 记录正常信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     */
    public static void info(String pkgName, String msg) {
        if (isLogI) {
            Log.i(TAG, encodeLog(pkgName + COLON + msg));
        }
    }

    /**
     * 当前正在运行的应用程序的打印正常信息。
     *
     * @param pkgName package name
     * @param tr throwable
     */
    public static void info(String pkgName, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(pkgName + COLON), tr);
        }
    }

    /**
     * 当前正在运行的应用程序的打印正常信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     * @param tr throwable
     */
    public static void info(String pkgName, String msg, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(pkgName + COLON + msg), tr);
        }
    }

    /**
     * 记录警告信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     */
    public static void warning(String pkgName, String msg) {
        if (isLogW) {
            Log.w(TAG, encodeLog(pkgName + COLON + msg));
        }
    }

    /**
     * 当前正在运行的应用程序的打印警告信息。
     *
     * @param pkgName package name
     * @param tr throwable
     */
    public static void warning(String pkgName, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(pkgName + COLON), tr);
        }
    }

    /**
     * 当前正在运行的应用程序的打印警告信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     * @param tr throwable
     */
    public static void warning(String pkgName, String msg, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(pkgName + COLON + msg), tr);
        }
    }

    /**
     * 记录错误信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     */
    public static void error(String pkgName, String msg) {
        if (isLogE) {
            Log.e(TAG, encodeLog(pkgName + COLON + msg));
        }
    }

    /**
     * 当前正在运行的应用程序的打印错误信息。
     *
     * @param pkgName package name
     * @param tr throwable
     */
    public static void error(String pkgName, Throwable tr) {
        if (isLogE) {
            String name = pkgName + COLON;
            // A JSONException or a subclass logs only a fixed marker and never its message or
            // trace; the marker is added after escaping, so it is written as is.
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, encodeLog(name) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                // Types matched by isSensitiveException log only their Class, shown as "class"
                // followed by the full name, never the message.
                Log.e(TAG, encodeLog(name) + tr.getClass());
            } else if (tr != null) {
                Log.e(TAG, encodeLog(name), tr);
            } else {
                // A null throwable still produces an entry, ending in the text null.
                Log.e(TAG, encodeLog(name) + "null");
            }
        }
    }

    /**
     * 当前正在运行的应用程序的打印错误信息。
     *
     * @param pkgName package name
     * @param msg 日志内容
     * @param tr throwable
     */
    public static void error(String pkgName, String msg, Throwable tr) {
        if (isLogE) {
            String message = pkgName + COLON + msg;
            // Same filtering as error(String, Throwable), applied to the full message.
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, encodeLog(message) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                Log.e(TAG, encodeLog(message) + tr.getClass());
            } else if (tr != null) {
                Log.e(TAG, encodeLog(message), tr);
            } else {
                Log.e(TAG, encodeLog(message) + "null");
            }
        }
    }

    /**
     * 打印日志前对日志进行转义
     *
     * @param mlog 原日志字符串
     * @return 转义后日志字符串
     */
    private static String encodeLog(String mlog) {
        // '%' is escaped before '$' so that the '%' in the added %24 is not escaped a second time;
        // for example a$% becomes a$%25 and then a%24%25.
        if (mlog.indexOf('%') >= 0) {
            mlog = mlog.replace("%", "%25");
        }

        if (mlog.indexOf('$') >= 0) {
            mlog = mlog.replace("$", "%24");
        }

        // When the text names org.json.JSONException, everything from that point on is cut and
        // replaced by a fixed suffix; for example "x: org.json.JSONException: bad" becomes "x:
        // _from JSONException!".
        int index = mlog.indexOf("org.json.JSONException");
        if (index != OUT_OF_JSON_ARRAY_INDEX) {
            String substring = mlog.substring(0, index);
            mlog = substring + FROM_JSON_EXCEPTION;
        }
        return mlog;
    }

    /**
     * True when the throwable's class is one of the listed exception or error types or a subclass
     * of one, since isAssignableFrom also matches subtypes; error() then logs only the class name.
     */
    private static boolean isSensitiveException(Throwable tr) {
        boolean fileNotFoundException = FileNotFoundException.class.isAssignableFrom(tr.getClass());
        boolean fileJarException = JarException.class.isAssignableFrom(tr.getClass());
        boolean result1 =
                (fileNotFoundException
                        || fileJarException);

        boolean missingResourceException = MissingResourceException.class.isAssignableFrom(tr.getClass());
        result1 = result1 || missingResourceException;

        boolean notOwnerException = NotOwnerException.class.isAssignableFrom(tr.getClass());
        result1 = result1 || notOwnerException;

        boolean concurrentModificationException =
                ConcurrentModificationException.class.isAssignableFrom(tr.getClass());
        boolean bindException = BindException.class.isAssignableFrom(tr.getClass());
        boolean result2 = concurrentModificationException || bindException;

        boolean outOfMemoryError = OutOfMemoryError.class.isAssignableFrom(tr.getClass());
        result2 = result2 || outOfMemoryError;

        boolean stackOverflowError = StackOverflowError.class.isAssignableFrom(tr.getClass());
        return result1 || result2 || stackOverflowError;
    }
}
