package com.hihonor.aipluginengine.pdk.utils.log;

import android.util.Log;

import com.hihonor.aipluginengine.pdk.utils.properties.SystemPropertiesUtils;

/**
 * 统一日志管理，提供一组日志打印接口
 *
 */
public class RunLog {
    private static final int LOG_MAX_LENGTH = 2048;
    private static final String LOG_TAG_PREFIX = "AI_Plugin_Engine_";
    private static final String PROPERTY_DEBUG_ON = "ro.logsystem.usertype";
    private static final String DEBUG_ON = "3";
    private static final String DEBUG_OFF = "0";
    /**
     * Read once when the class loads, so a change to the property only takes effect after the
     * process restarts.
     */
    private static final boolean IS_DEBUG_ENABLE =
            DEBUG_ON.equals(SystemPropertiesUtils.getProp(PROPERTY_DEBUG_ON, DEBUG_OFF));

    private RunLog() {
    }

    /**
     * verbose日志打印<br>
     * DEBUG模式打印
     *
     * @param tag 类、方法名
     * @param msg 日志打印内容
     */
    public static void v(String tag, String msg) {
        // Verbose and debug output is produced only when the property above equals "3"; info,
        // warning and error are always logged.
        if (IS_DEBUG_ENABLE) {
            doLogWith(Log::v, tag, msg);
        }
    }

    /**
     * verbose日志打印<br>
     * DEBUG模式打印
     *
     * @param tag 类、方法名
     * @param msg 日志打印内容
     * @param tr  打印异常堆栈
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (IS_DEBUG_ENABLE) {
            doLogWith((tag2, msg2) -> Log.v(tag2, msg2, tr), tag, msg);
        }
    }

    /**
     * debug日志打印<br>
     * (DEBUG模式打印)
     *
     * @param tag 类、方法名主要为类名
     * @param msg 日志打印内容
     */
    public static void d(String tag, String msg) {
        if (IS_DEBUG_ENABLE) {
            doLogWith(Log::d, tag, msg);
        }
    }

    /**
     * debug日志打印<br>
     * (DEBUG模式打印)
     *
     * @param tag 类、方法名主要为类名
     * @param msg 日志打印内容
     * @param tr  打印异常堆栈
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (IS_DEBUG_ENABLE) {
            doLogWith((tag2, msg2) -> Log.d(tag2, msg2, tr), tag, msg);
        }
    }

    /**
     * info日志打印<br>
     * 带有PII信息的不应该打印
     *
     * @param tag 类、方法名主要为类名
     * @param msg 日志打印内容
     */
    public static void i(String tag, String msg) {
        doLogWith(Log::i, tag, msg);
    }

    /**
     * info日志打印<br>
     * 带有PII信息的不应该打印
     *
     * @param tag 类、方法名主要为类名
     * @param msg 日志打印内容
     * @param tr  打印异常堆栈
     */
    public static void i(String tag, String msg, Throwable tr) {
        doLogWith((tag2, msg2) -> Log.i(tag2, msg2, tr), tag, msg);
    }

    /**
     * warning日志打印<br>
     * 带有PII信息的不应该打印
     *
     * @param tag 类、方法名主要为类名
     * @param msg 日志打印内容
     */
    public static void w(String tag, String msg) {
        doLogWith(Log::w, tag, msg);
    }

    /**
     * warning日志打印<br>
     * 带有PII信息的不应该打印
     *
     * @param tag 类、方法名主要为类名
     * @param msg 日志打印内容
     * @param tr  打印异常堆栈
     */
    public static void w(String tag, String msg, Throwable tr) {
        doLogWith((tag2, msg2) -> Log.w(tag2, msg2, tr), tag, msg);
    }

    /**
     * error日志打印<br>
     * 只打印不影响主流程，而且不关注的异常
     *
     * @param tag 类、方法名主要为类名
     * @param msg 日志打印内容
     */
    public static void e(String tag, String msg) {
        doLogWith(Log::e, tag, msg);
    }

    /**
     * error日志打印<br>
     * 只打印不影响主流程，而且不关注的异常<br>
     * 调试模式下直接打印异常堆栈
     *
     * @param tag 类、方法名主要为类名
     * @param msg 日志打印内容
     * @param tr  当前异常堆栈
     */
    public static void e(String tag, String msg, Throwable tr) {
        // Outside debug mode the stack trace is dropped and only the message is logged.
        if (IS_DEBUG_ENABLE) {
            doLogWith((tag2, msg2) -> Log.e(tag2, msg2, tr), tag, msg);
        } else {
            doLogWith(Log::e, tag, msg);
        }
    }

    /**
     * Messages longer than LOG_MAX_LENGTH are split into consecutive chunks, each logged with the
     * same prefixed tag. Example: a 5000-character message gives chunks of 2048, 2048 and 904. A
     * null msg throws NullPointerException here.
     */
    private static void doLogWith(LogMethod logFunction, String tag, String msg) {
        if (msg.length() <= LOG_MAX_LENGTH) {
            logFunction.doLog(LOG_TAG_PREFIX + tag, msg);
        } else {
            // Offsets advance by LOG_MAX_LENGTH and Math.min clamps the last end index, so no
            // chunk runs past the end of the string.
            for (int offset = 0; offset < msg.length(); offset += LOG_MAX_LENGTH) {
                final String realMsg = msg.substring(offset, Math.min(offset + LOG_MAX_LENGTH, msg.length()));
                logFunction.doLog(LOG_TAG_PREFIX + tag, realMsg);
            }
        }
    }

    /**
     * Lets each level, with or without a Throwable, share the same chunking logic.
     */
    private interface LogMethod {
        void doLog(String tag, String msg);
    }
}
