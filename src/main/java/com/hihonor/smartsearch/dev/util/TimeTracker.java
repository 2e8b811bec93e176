package com.hihonor.smartsearch.dev.util;

import com.hihonor.searchservice.logger.DSLog;

import java.util.function.Supplier;

/**
 * time tracker
 *
 */
public abstract class TimeTracker {

    /**
     * track method execute time, millis time unit
     *
     * @param tracker tracker
     * @return execute time
     */
    public static long ofMillis(final Tracker tracker) {
        // Wall-clock milliseconds; a system clock change during run can skew or even negate the
        // result. ofNanos uses nanoTime, which is monotonic.
        final long startTime = System.currentTimeMillis();
        tracker.run();
        return System.currentTimeMillis() - startTime;
    }

    /**
     * track method execute time, nano time unit
     *
     * @param tracker  tracker
     * @return execute time
     */
    public static long ofNanos(final Tracker tracker) {
        final long startTime = System.nanoTime();
        tracker.run();
        return System.nanoTime() - startTime;
    }

    /**
     * print cost time, millis time unit with tag and log string
     *
     * @param supplier supplier
     * @param tag      tag
     * @param logStr   log string
     * @param <T>      return type
     * @return return value
     */
    public static <T> T ofMillis(final Supplier<T> supplier, final String tag, final String logStr) {
        final long startTime = System.currentTimeMillis();
        final T result = supplier.get();
        // The duration is logged only if the supplier returns normally; an exception skips the log
        // line.
        DSLog.it(tag, logStr + " cost ms:" + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * print cost time, millis time unit with tag and log string
     *
     * @param supplier supplier
     * @param tag      tag
     * @param logStr   log string
     * @param <T>      return type
     * @return return value
     */
    public static <T> T ofDMillis(final Supplier<T> supplier, final String tag, final String logStr) {
        final long startTime = System.currentTimeMillis();
        final T result = supplier.get();
        // Same as ofMillis but logged at debug level through DSLog.dt.
        DSLog.dt(tag, logStr + " cost ms:" + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * print cost time, millis time unit with default tag and log string
     *
     * @param supplier supplier
     * @param logStr   log string
     * @param <T>      return type
     * @return return value
     */
    public static <T> T ofMillis(final Supplier<T> supplier, final String logStr) {
        final long startTime = System.currentTimeMillis();
        final T result = supplier.get();
        // Uses DSLog's default tag because none is given.
        DSLog.i(logStr + " cost ms:" + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * print cost time, millis time unit with default tag and log string
     *
     * @param supplier supplier
     * @param logStr   log string
     * @param <T>      return type
     * @return return value
     */
    public static <T> T ofDMillis(final Supplier<T> supplier, final String logStr) {
        final long startTime = System.currentTimeMillis();
        final T result = supplier.get();
        DSLog.d(logStr + " cost ms:" + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * print cost time, nano time unit with tag and log string
     *
     * @param supplier supplier
     * @param tag      tag
     * @param logStr   log string
     * @param <T>      return type
     * @return return value
     */
    public static <T> T ofNanos(final Supplier<T> supplier, final String tag, final String logStr) {
        final long startTime = System.nanoTime();
        final T result = supplier.get();
        // Value is in nanoseconds, marked "ns" in the log text, not milliseconds.
        DSLog.it(tag, logStr + " cost ns:" + (System.nanoTime() - startTime));
        return result;
    }

    /**
     * print cost time, millis time unit with tag and log string
     *
     * @param tracker tracker
     * @param tag     tag
     * @param logStr  log string
     */
    public static void ofMillis(final Tracker tracker, final String tag, final String logStr) {
        final long startTime = System.currentTimeMillis();
        tracker.run();
        // Nothing is logged if tracker.run throws.
        DSLog.it(tag, logStr + " cost ms:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * print cost time, millis time unit with tag and log string
     *
     * @param tracker tracker
     * @param tag     tag
     * @param logStr  log string
     */
    public static void ofDMillis(final Tracker tracker, final String tag, final String logStr) {
        final long startTime = System.currentTimeMillis();
        tracker.run();
        DSLog.dt(tag, logStr + " cost ms:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * print cost time, millis time unit with default tag and log string
     *
     * @param tracker tracker
     * @param logStr  log string
     */
    public static void ofMillis(final Tracker tracker, final String logStr) {
        final long startTime = System.currentTimeMillis();
        tracker.run();
        DSLog.i(logStr + " cost ms:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * print cost time, nano time unit with tag and log string
     *
     * @param tracker tracker
     * @param tag     tag
     * @param logStr  log string
     */
    public static void ofNanos(final Tracker tracker, final String tag, final String logStr) {
        final long startTime = System.nanoTime();
        tracker.run();
        DSLog.it(tag, logStr + " cost ns:" + (System.nanoTime() - startTime));
    }

    /**
     * Lets callers pass a void lambda, unlike Supplier which must return a value.
     */
    @FunctionalInterface
    public interface Tracker {
        /**
         * run the tracked code
         */
        void run();
    }
}
