package com.hihonor.searchservice.tools;

import android.util.Log;

/**
 * Writes DSLog lines to the Android log.
 */
public class AndroidLogAdapter {
    /**
     * Writes one line.
     *
     * @param priority Android log priority (Log.DEBUG, Log.ERROR, ...)
     * @param tag log tag
     * @param message log message
     * @param throwable optional error whose stack trace follows the message
     */
    public void log(int priority, String tag, String message, Throwable throwable) {
        // The stack trace goes into the same entry as the message, after a line break, so it keeps
        // the message's priority and tag.
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
