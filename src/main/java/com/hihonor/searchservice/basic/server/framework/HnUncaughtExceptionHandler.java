/*
 * Logs the failing thread's name and the throwable's message under a tag built from this class's
 * simple name; nothing is rethrown.
 */
package com.hihonor.searchservice.basic.server.framework;

import com.hihonor.searchservice.logger.DSLog;

public class HnUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        DSLog.et("thread:" + getClass().getSimpleName(), "%s, %s", thread.getName(), throwable.getMessage());
    }
}
