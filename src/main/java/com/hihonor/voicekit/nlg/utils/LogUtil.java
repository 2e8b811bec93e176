/*
 * Logs SDK messages to the Android log under one fixed tag, and prefixes each message with the
 * caller's class tag and a colon. Each public method checks its level flag, passes the text
 * through encodeLog, and then calls the matching Log method. The flags are static state set once
 * by init from the static block, which turns all five levels on. The error overloads also decide
 * how much of a throwable to expose: JSON exceptions and a listed set of exception types are cut
 * down to a short note or their class name, while other throwables go to Log.e with their stack
 * trace.
 */
package com.hihonor.voicekit.nlg.utils;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

/**
 * util of log print
 *
 */
public class LogUtil {
    public static final String TAG = "NLG_SDK";

    private static final int OUT_OF_JSON_ARRAY_INDEX = -1;

    private static final String COLON = ": ";

    /**
     * Level switches read by each public method; only init writes them, so every level stays
     * enabled for the life of the process.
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
     * Returns the debug switch, which init sets to true and nothing else changes, so this always
     * returns true.
     */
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
            Log.d(TAG, encodeLog(classTag + COLON + msg));
        }
    }

    /**
     * Only the class tag and colon are encoded as the message; the throwable goes to Log.d as a
     * separate argument, so its stack trace is not passed through encodeLog.
     */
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
     * Picks one of four outputs: a JSONException or subclass becomes a fixed note with no detail,
     * and a sensitive type prints only its class, as in "Tag: class
     * java.io.FileNotFoundException". Any other throwable is logged with its stack trace, and null
     * appends the word null.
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

    /**
     * Same four-way choice as the two-argument overload, with msg included in the encoded text.
     */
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


    /**
     * 对含有特殊字符的日志信息进行编码
     */
    private static String encodeLog(String mlog) {
        // Percent must be escaped first: if "a$b" had already become "a%24b", this step would
        // escape the inserted percent again and give "a%2524b".
        if (mlog.indexOf('%') >= 0) {
            mlog = mlog.replace("%", "%25");
        }
        if (mlog.indexOf('$') >= 0) {
            mlog = mlog.replace("$", "%24");
        }
        // Carriage returns and line feeds are escaped, so the logged text holds no raw line
        // breaks.
        if (mlog.indexOf('\r') >= 0) {
            mlog = mlog.replace("\r","%0D");
        }
        if (mlog.indexOf('\n') >= 0) {
            mlog = mlog.replace("\n", "%0A");
        }
        // 解决json异常信息可以直接打印到用户可见文件里的问题
        int index = mlog.indexOf("org.json.JSONException");
        // Drops everything from the first occurrence of the JSONException class name to the end
        // and appends a fixed note, so "Tag: parse org.json.JSONException: bad" becomes "Tag:
        // parse  from JSONException!".
        if (index != OUT_OF_JSON_ARRAY_INDEX) {
            mlog = mlog.substring(0, index) + " from JSONException!";
        }
        return mlog;
    }

    /**
     * 判断异常是否为敏感异常
     */
    private static boolean isSensitiveException(Throwable tr) {
        // Each test uses isAssignableFrom, so a subclass of any listed type also counts; tr must
        // be non-null, which both error overloads check before calling.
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
