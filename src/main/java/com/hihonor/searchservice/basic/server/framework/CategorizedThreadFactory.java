/*
 * Builds threads whose names are an optional package and task-category prefix plus a running
 * counter, and gives each thread the uncaught-exception handler passed at construction.
 */
package com.hihonor.searchservice.basic.server.framework;

import com.hihonor.searchservice.common.util.TextUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CategorizedThreadFactory implements ThreadFactory {
    /**
     * Counter for this factory only; getAndIncrement numbers threads from 0 and keeps names unique
     * even when threads are requested concurrently.
     */
    private final AtomicInteger threadCount = new AtomicInteger(0);
    private final String namePrefix;
    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    /**
     * Constructor of CategorizedThreadFactory
     *
     * @param packageName package name
     * @param taskCategory task category name
     * @param uncaughtExceptionHandler handler set on every created thread
     */
    public CategorizedThreadFactory(String packageName, String taskCategory,
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        // Each part is followed by a dash unless TextUtils.isEmpty rejects it, so ("app", "io")
        // gives names "app-io-0", "app-io-1", and two empty parts give bare numbers such as "0".
        StringBuilder namePrefixBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(packageName)) {
            namePrefixBuilder.append(packageName).append("-");
        }
        if (!TextUtils.isEmpty(taskCategory)) {
            namePrefixBuilder.append(taskCategory).append("-");
        }
        namePrefix = namePrefixBuilder.toString();
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, namePrefix + threadCount.getAndIncrement());
        thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        return thread;
    }
}
