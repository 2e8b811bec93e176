/*
 * Logging helpers that write every entry to the Android log under one fixed tag, with each level
 * gated by a boolean flag that the static initializer turns on. Each message is built as caller
 * name, colon, then text, and passed through encodeLog, which escapes '%' and '$' and cuts off any
 * text from a JSON exception class name onward. Only the two-argument debug splits long text into
 * 2000-character pieces. The error overloads that take a throwable log a full stack trace only for
 * types outside JSONException and the list in isSensitiveException.
 */
package com.hihonor.voicekit.voice.utils;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

public abstract class LogUtil {
    public static final String TAG = "AI_VOICE_SDK";
    /**
     * indexOf returns -1 when the JSON exception name is absent, so this value means encodeLog
     * leaves the text uncut.
     */
    private static final int OUT_OF_JSON_ARRAY_INDEX = -1;
    private static final int MAX_LENGTH = 2000; // 单个日志，最大打印2000字符
    private static final String FROM_JSON_EXCEPTION = "_from JSONException!";
    private static final String COLON = ": ";
    /**
     * Level switches read by every logging method; init only ever sets them to true, and nothing
     * in this class clears them.
     */
    private static boolean isLogI;
    private static boolean isLogD;
    private static boolean isLogV;
    private static boolean isLogW;
    private static boolean isLogE;

    static {
        // Runs once when the class loads, so the flags are set before any logging call can read
        // them.
        init();
    }

    private static void init() {
        isLogI = true;
        isLogD = true;
        isLogV = true;
        isLogW = true;
        isLogE = true;
    }

    public static boolean isDebugable() {
        return isLogD;
    }

    /**
     * 详细信息, 开发调试用
     */
    public static void verbose(String clazz, String msg) {
        if (isLogV) {
            Log.v(TAG, encodeLog(clazz + COLON + msg));
        }
    }

    /**
     * 调试信息
     */
    public static void debug(String clazz, String msg) {
        if (isLogD) {
            // Unlike the other levels, plain debug text goes through printLongLog, so a message
            // longer than 2000 characters is spread over several entries.
            printLongLog(TAG, clazz + COLON + msg);
        }
    }

    /**
     * 调试信息
     */
    public static void debug(String clazz, Throwable error) {
        if (isLogD) {
            Log.d(TAG, encodeLog(clazz + COLON), error);
        }
    }

    /**
     * 调试信息
     */
    public static void debug(String clazz, String msg, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(clazz + COLON + msg), tr);
        }
    }

    /**
     * 信息日志
     */
    public static void info(String clazz, String msg) {
        if (isLogI) {
            Log.i(TAG, encodeLog(clazz + COLON + msg));
        }
    }

    /**
     * 信息日志
     */
    public static void info(String clazz, Throwable error) {
        if (isLogI) {
            Log.i(TAG, encodeLog(clazz + COLON), error);
        }
    }

    /**
     * 信息日志
     */
    public static void info(String clazz, String msg, Throwable error) {
        if (isLogI) {
            Log.i(TAG, encodeLog(clazz + COLON + msg), error);
        }
    }


    /**
     * 警告
     */
    public static void warning(String clazz, String msg) {
        if (isLogW) {
            Log.w(TAG, encodeLog(clazz + COLON + msg));
        }
    }

    /**
     * 警告
     */
    public static void warning(String clazz, Throwable error) {
        if (isLogW) {
            Log.w(TAG, encodeLog(clazz + COLON), error);
        }
    }

    /**
     * 警告
     */
    public static void warning(String clazz, String msg, Throwable error) {
        if (isLogW) {
            Log.w(TAG, encodeLog(clazz + COLON + msg), error);
        }
    }


    /**
     * 错误
     */
    public static void error(String clazz, String msg) {
        if (isLogE) {
            Log.e(TAG, encodeLog(clazz + COLON + msg));
        }
    }

    /**
     * 错误
     */
    public static void error(String clazz, Throwable error) {
        if (isLogE) {
            String msg = clazz + COLON;
            // isAssignableFrom also matches subclasses of JSONException; for these only the prefix
            // and a fixed marker are logged, never the throwable's text or stack trace.
            if (error != null && JSONException.class.isAssignableFrom(error.getClass())) {
                Log.e(TAG, encodeLog(msg) + " from JSONException!");
                return;
            }
            if (error != null && isSensitiveException(error)) {
                // Appending the Class object prints its toString, for example 'class
                // java.io.FileNotFoundException', in place of a stack trace.
                Log.e(TAG, encodeLog(msg) + error.getClass());
                return;
            }
            if (error != null) {
                Log.e(TAG, encodeLog(msg), error);
            } else {
                // A null throwable is written as the literal text 'null' after the prefix.
                Log.e(TAG, encodeLog(msg) + "null");
            }
        }
    }

    /**
     * 错误
     */
    public static void error(String clazz, String msg, Throwable error) {
        if (isLogE) {
            msg = clazz + COLON + msg;
            if (error != null && JSONException.class.isAssignableFrom(error.getClass())) {
                Log.e(TAG, encodeLog(msg) + " from JSONException!");
                return;
            }
            if (error != null && isSensitiveException(error)) {
                Log.e(TAG, encodeLog(msg) + error.getClass());
                return;
            }
            if (error != null) {
                Log.e(TAG, encodeLog(msg), error);
            } else {
                Log.e(TAG, encodeLog(msg) + "null");
            }
        }
    }

    private static void printLongLog(String tag, String msg) {
        // Start offsets go 0, 2000, 4000 and on. A 4500-character message logs 0..1999, 2000..3999
        // and 4000..4499 as three entries, each encoded on its own. An empty message logs nothing.
        for (int i = 0; i < msg.length(); i += MAX_LENGTH) {
            int length = msg.length();
            int end = i + MAX_LENGTH;
            // On the last chunk substring(i) takes the rest; otherwise substring(i, end) is used,
            // so the end index never goes past the length.
            if (length <= end) {
                Log.d(tag, encodeLog(msg.substring(i)));
            } else {
                Log.d(tag, encodeLog(msg.substring(i, end)));
            }
        }
    }

    /**
     * Log encode
     *
     * @param log log text
     * @return encoded log text
     */
    private static String encodeLog(String log) {
        String mlog = log;
        // 编码'%'字符
        if (mlog.indexOf('%') >= 0) {
            mlog = mlog.replace("%", "%25");
        }
        // 编码'$'字符
        if (mlog.indexOf('$') >= 0) {
            mlog = mlog.replace("$", "%24");
        }
        // Json异常打印时截取异常之前的日志
        String eName = "org.json.JSONException";
        int index = mlog.indexOf(eName);
        // Everything from the first occurrence of the class name onward is dropped, so 'A:
        // org.json.JSONException: bad key' becomes 'A: _from JSONException!'.
        if (index != OUT_OF_JSON_ARRAY_INDEX) {
            mlog = mlog.substring(0, index) + FROM_JSON_EXCEPTION;
        }
        return mlog;
    }

    private static boolean isSensitiveException(final Throwable error) {
        // Each check uses isAssignableFrom, so subclasses of the eight listed types match too. The
        // callers test for null first, since error.getClass() would throw on null.
        boolean res = FileNotFoundException.class.isAssignableFrom(error.getClass())
                || JarException.class.isAssignableFrom(error.getClass());
        res = res || MissingResourceException.class.isAssignableFrom(error.getClass());
        res = res || NotOwnerException.class.isAssignableFrom(error.getClass());
        res = res || ConcurrentModificationException.class.isAssignableFrom(error.getClass())
                || BindException.class.isAssignableFrom(error.getClass());
        res = res || OutOfMemoryError.class.isAssignableFrom(error.getClass());
        res = res || StackOverflowError.class.isAssignableFrom(error.getClass());
        return res;
    }

}
