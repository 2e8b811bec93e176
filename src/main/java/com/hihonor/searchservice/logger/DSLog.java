/*
 * Filters and formats log lines for the whole process: init sets the shared process tag, minimum
 * priority, adapter and debug switch, and every public method funnels into log. log checks
 * isLoggable, formats, prefixes the caller's tag and the thread's trace id and hands the line to
 * the adapter; traced carries the trace id into tasks run on other threads.
 */
package com.hihonor.searchservice.logger;

import android.util.Log;

import com.hihonor.searchservice.tools.AndroidLogAdapter;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * The service's logger. Lines go to the adapter given to {@link #init} under one process tag; the caller's tag and the
 * thread's trace id lead each message. A message is formatted only when arguments are given.
 */
public final class DSLog {
    /**
     * Each thread's trace id; a pooled thread keeps its value until cleared, so setThreadTraceId
     * is paired with clearThreadTraceId.
     */
    private static final ThreadLocal<String> TRACE_ID = new ThreadLocal<>();

    private static volatile String sTag = "HnSearchService";

    private static volatile int sMinPriority = Log.VERBOSE;

    private static volatile AndroidLogAdapter sAdapter = new AndroidLogAdapter();

    private static volatile boolean sDebug;

    private DSLog() {
    }

    /**
     * Sets up logging for the process.
     *
     * @param tag the process log tag
     * @param minPriority lines below this Android priority are dropped
     * @param adapter where lines are written
     * @param debug whether debug and verbose lines are written
     */
    public static void init(String tag, int minPriority, AndroidLogAdapter adapter, boolean debug) {
        sTag = tag;
        sMinPriority = minPriority;
        sAdapter = adapter;
        sDebug = debug;
    }

    public static void setThreadTraceId(String traceId) {
        TRACE_ID.set(traceId);
    }

    public static String getThreadTraceId() {
        return TRACE_ID.get();
    }

    public static void clearThreadTraceId() {
        TRACE_ID.remove();
    }

    public static void it(String tag, String fmt, Object... args) {
        log(Log.INFO, tag, fmt, args);
    }

    public static void et(String tag, String fmt, Object... args) {
        log(Log.ERROR, tag, fmt, args);
    }

    public static void ket(String tag, String fmt, Object... args) {
        log(Log.ERROR, tag, fmt, args);
    }

    public static void wt(String tag, String fmt, Object... args) {
        log(Log.WARN, tag, fmt, args);
    }

    public static void dt(String tag, String fmt, Object... args) {
        log(Log.DEBUG, tag, fmt, args);
    }

    /**
     * The supplier is called only when debug lines would be written, so a costly message is never
     * built otherwise.
     */
    public static void dt(String tag, Supplier<String> message) {
        if (isLoggable(Log.DEBUG)) {
            log(Log.DEBUG, tag, message.get());
        }
    }

    public static void vt(String tag, String fmt, Object... args) {
        log(Log.VERBOSE, tag, fmt, args);
    }

    public static void i(String fmt, Object... args) {
        untagged(Log.INFO, fmt, args);
    }

    public static void e(String fmt, Object... args) {
        untagged(Log.ERROR, fmt, args);
    }

    public static void ke(String fmt, Object... args) {
        untagged(Log.ERROR, fmt, args);
    }

    public static void w(String fmt, Object... args) {
        untagged(Log.WARN, fmt, args);
    }

    public static void d(String fmt, Object... args) {
        untagged(Log.DEBUG, fmt, args);
    }

    public static void d(Supplier<String> message) {
        if (isLoggable(Log.DEBUG)) {
            log(Log.DEBUG, null, message.get());
        }
    }

    // Callers also use the untagged forms as (tag, message[, args]): a first string without a placeholder followed by
    // a string is taken as that tag.
    private static void untagged(int priority, String fmt, Object... args) {
        // For example d("Index", "built %d", 5) has no '%' in "Index", so it logs "Index: built
        // 5"; d("count %d", 5) takes the else branch, and d("a", "b") logs "a: b".
        if (args != null && args.length > 0 && args[0] instanceof String && fmt != null && fmt.indexOf('%') < 0) {
            log(priority, fmt, (String) args[0], Arrays.copyOfRange(args, 1, args.length));
        } else {
            log(priority, null, fmt, args);
        }
    }

    private static boolean isLoggable(int priority) {
        // With the default minimum VERBOSE and sDebug false, DEBUG (3) and VERBOSE (2) are dropped
        // while INFO (4) and above pass.
        return priority >= sMinPriority && (sDebug || priority > Log.DEBUG);
    }

    private static void log(int priority, String tag, String fmt, Object... args) {
        if (!isLoggable(priority)) {
            return;
        }
        // A null format becomes the text "null", and with no arguments it is logged as is, so a
        // literal '%' then needs no escaping.
        String message = String.valueOf(fmt);
        Throwable throwable = null;
        if (args != null && args.length > 0) {
            // A trailing Throwable goes to the adapter and also stays in args; String.format
            // ignores surplus arguments, so placeholders are unaffected.
            if (args[args.length - 1] instanceof Throwable) {
                throwable = (Throwable) args[args.length - 1];
            }
            try {
                message = String.format(Locale.ROOT, message, args);
            } catch (IllegalFormatException e) {
                // A format that does not fit its arguments still logs the raw text followed by the
                // arguments instead of throwing.
                message = message + " " + Arrays.toString(args);
            }
        }
        String traceId = TRACE_ID.get();
        // Builds "tag: [traceId] message", each prefix left out when null.
        StringBuilder line = new StringBuilder();
        if (tag != null) {
            line.append(tag).append(": ");
        }
        if (traceId != null) {
            line.append('[').append(traceId).append("] ");
        }
        // Read once so the null check and the call use the same adapter even if init replaces it
        // meanwhile.
        AndroidLogAdapter adapter = sAdapter;
        if (adapter != null) {
            adapter.log(priority, sTag, line.append(message).toString(), throwable);
        }
    }

    static Runnable traced(Runnable task) {
        // Captured on the wrapping thread; the worker's own id is put back afterwards, even when
        // the task throws, so a pooled thread does not keep it.
        String traceId = TRACE_ID.get();
        return () -> {
            String previous = TRACE_ID.get();
            TRACE_ID.set(traceId);
            try {
                task.run();
            } finally {
                TRACE_ID.set(previous);
            }
        };
    }

    static <T> Callable<T> traced(Callable<T> task) {
        String traceId = TRACE_ID.get();
        return () -> {
            String previous = TRACE_ID.get();
            TRACE_ID.set(traceId);
            try {
                return task.call();
            } finally {
                TRACE_ID.set(previous);
            }
        };
    }
}
