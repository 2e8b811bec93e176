/*
 * Routes the app's logging through android.util.Log, prefixing every tag with "Intelli_Analytics_"
 * and splitting long messages into chunks. Each public level method wraps its Log call in a
 * LogMethod lambda and passes it to doLogWith, which does the chunking. Verbose and debug output,
 * and the stack traces on error logs, depend on a flag fixed once at class load from a system
 * property read through SystemPropertiesUtils.
 */
package com.hihonor.intellianalytics.utils.log;

import android.util.Log;

import com.hihonor.intellianalytics.utils.properties.SystemPropertiesUtils;

/**
 * 统一管理Log的类
 */
public class RunLog {
    private static final String LOG_TAG_PREFIX = "Intelli_Analytics_";
    private static final String PROPERTY_DEBUG_ON = "ro.logsystem.usertype";
    private static final String DEBUG_ON = "3";
    private static final String DEBUG_OFF = "0";

    /**
     * Read once when the class loads. Only the exact value "3" turns debug output on, and a failed
     * read falls back to "0", which leaves it off. SystemPropertiesUtils reports its failures
     * through RunLog.e, so a failure here is logged while RunLog is still initializing, when this
     * flag still reads false.
     */
    private static final boolean IS_DEBUG_ENABLE = DEBUG_ON.equals(SystemPropertiesUtils
            .getProp(PROPERTY_DEBUG_ON, DEBUG_OFF));

    private static final int LOG_MAX_LENGTH = 2048;

    private RunLog() {
    }

    public static void v(String tag, String log) {
        if (IS_DEBUG_ENABLE) {
            doLogWith((String logTag, String logMsg) -> Log.v(LOG_TAG_PREFIX + logTag, logMsg), tag, log);
        }
    }

    public static void v(String tag, String log, Throwable t) {
        if (IS_DEBUG_ENABLE) {
            doLogWith((String logTag, String logMsg) -> Log.v(LOG_TAG_PREFIX + logTag, logMsg, t), tag, log);
        }
    }

    public static void d(String tag, String log) {
        if (IS_DEBUG_ENABLE) {
            doLogWith((String logTag, String logMsg) -> Log.d(LOG_TAG_PREFIX + logTag, logMsg), tag, log);
        }
    }

    public static void d(String tag, String log, Throwable t) {
        if (IS_DEBUG_ENABLE) {
            doLogWith((String logTag, String logMsg) -> Log.d(LOG_TAG_PREFIX + logTag, logMsg, t), tag, log);
        }
    }

    public static void i(String tag, String log) {
        doLogWith((String logTag, String logMsg) -> Log.i(LOG_TAG_PREFIX + logTag, logMsg), tag, log);
    }

    public static void i(String tag, String log, Throwable t) {
        doLogWith((String logTag, String logMsg) -> Log.i(LOG_TAG_PREFIX + logTag, logMsg, t), tag, log);
    }

    public static void w(String tag, String log) {
        doLogWith((String logTag, String logMsg) -> Log.w(LOG_TAG_PREFIX + logTag, logMsg), tag, log);
    }

    public static void w(String tag, String log, Throwable t) {
        doLogWith((String logTag, String logMsg) -> Log.w(LOG_TAG_PREFIX + logTag, logMsg, t), tag, log);
    }

    public static void e(String tag, String log) {
        doLogWith((String logTag, String logMsg) -> Log.e(LOG_TAG_PREFIX + logTag, logMsg), tag, log);
    }

    public static void e(String tag, String log, Throwable t) {
        // Outside debug mode the throwable is dropped and only the message is logged.
        if (IS_DEBUG_ENABLE) {
            doLogWith((String logTag, String logMsg) -> Log.e(LOG_TAG_PREFIX + logTag, logMsg, t), tag, log);
        } else {
            doLogWith((String logTag, String logMsg) -> Log.e(LOG_TAG_PREFIX + logTag, logMsg), tag, log);
        }
    }

    private static void doLogWith(LogMethod logMethod, String tag, String log) {
        // Messages of up to 2048 characters go out in one call. Longer ones are cut into
        // consecutive 2048-character pieces, each logged with the same tag and the same throwable,
        // if any. For example, a 5000-character message yields pieces 0–2048, 2048–4096 and
        // 4096–5000. The message must not be null, since its length is read first.
        if (log.length() <= LOG_MAX_LENGTH) {
            logMethod.doLog(tag, log);
            return;
        }
        int index = 0;
        while (index < log.length()) {
            logMethod.doLog(tag, log.substring(index, Math.min(index + LOG_MAX_LENGTH, log.length())));
            index += LOG_MAX_LENGTH;
        }
    }

    private interface LogMethod {
        void doLog(String tag, String logMsg);
    }
}
