/*
 * Names and creates pool threads as baseName-category-counter, placing each in the security
 * manager's thread group when one is installed and otherwise in the creating thread's group, and
 * forces every thread to be non-daemon.
 */
package com.hihonor.mcs.intelligence.vision.threadmanager;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * categorizedThreadFactory
 */
public class CategorizedThreadFactory implements ThreadFactory {
    private static final String TAG = "CategorizedThreadFactory";

    private final ThreadGroup group;
    private final String category;
    private final String name;

    /**
     * The counter starts at 0 and is shared by all calls, so the first thread ends in -0, and
     * getAndIncrement keeps names distinct when threads are created concurrently.
     */
    private AtomicInteger threadCount = new AtomicInteger(0);


    public CategorizedThreadFactory(String baseName, String category) {
        this.category = category;
        this.name = baseName;
        SecurityManager securityManager = System.getSecurityManager();
        group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread()
                .getThreadGroup();
    }

    @Override
    public Thread newThread(Runnable runnable) {
        final String name = this.name + "-" + category + "-" + threadCount.getAndIncrement();
        // A stack size of 0 leaves the stack size to the VM default.
        final Thread newThread = new Thread(group, runnable, name, 0);
        // Pool threads are never daemon threads
        if (newThread.isDaemon()) {
            // A new Thread copies the daemon flag of the thread that creates it, so this branch
            // runs when the pool grows from a daemon thread.
            RunLog.d(TAG, "newThread: thread is daemon.");
            newThread.setDaemon(false);
        }
        RunLog.d(TAG, "newThread: new thread, " + name);
        return newThread;
    }

}
