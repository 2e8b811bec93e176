package com.hihonor.systemserver.searchservice;

import android.util.Log;

import java.util.Locale;

/**
 * 用于执行runnable的方法，提供根据线程名称以及对runnable中出现的异常进行捕获的功能，防止因出现异常导致进程退出
 *
 */
public final class SafeRunnable implements Runnable {
    /**
     * 使用的线程的名称
     */
    private final String name;

    /**
     * 需要执行的runnable
     */
    private final Runnable runnable;

    /**
     * 创建一个安全的线程,将指定的可运行对象运行在指定的名称的线程中
     *
     * @param name 指定的名称
     * @param runnable 指定的可运行对象
     */
    public SafeRunnable(final String name, final Runnable runnable) {
        this.name = name;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (runnable == null) {
            return;
        }
        if (name != null) {
            // Renames the executing thread, which stays renamed after the task finishes when the
            // thread comes from a pool.
            Thread.currentThread().setName(name);
        }
        try {
            runnable.run();
        } catch (RuntimeException e) {
            // The message is logged but not rethrown, so runtime exceptions do not end the
            // process; Errors still propagate.
            String errorMessage = String.format(Locale.ENGLISH, "Thread %s got uncaught exception: %s.", name, e.getMessage());
            Log.e("SafeRunnable", errorMessage, e);
        }
    }
}
