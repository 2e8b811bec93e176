/*
 * Runs a Runnable once on its own single-thread executor, wrapped in SafeRunnable so runtime
 * exceptions are logged instead of thrown. start shuts the executor down right after submitting;
 * the task still runs, the thread ends after it, and the Future reports completion.
 */
package com.hihonor.systemserver.searchservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 用于执行runnable方法的线程，提供根据线程名称以及对runnable中出现的异常进行捕获的功能，防止因出现异常导致进程退出
 *
 */
public class SafeThread {
    private final SafeRunnable runnable;

    /**
     * 创建一个安全的线程,将指定的可运行对象运行在指定的名称的线程中
     *
     * @param name     指定的名称
     * @param runnable 指定的可运行对象
     */
    public SafeThread(final String name, final Runnable runnable) {
        this.runnable = new SafeRunnable(name, runnable);
    }

    /**
     * 启动线程
     */
    public Future start() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(runnable);
        executor.shutdown();
        return future;
    }
}
