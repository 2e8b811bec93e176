package com.hihonor.searchservice.basic.server.framework.thread;

import com.hihonor.searchservice.logger.DSLog;

import java.util.Locale;

/**
 * A unified encapsulation of task runnable is needed to catch RuntimeException.
 */
public final class SafeRunnable implements Runnable {
    private final String name;

    private final Runnable runnable;

    /**
     * Construct the wrapper of task runnable with the given runnable and name.
     *
     * @param name The name of the thread.
     * @param runnable The task runnable.
     */
    public SafeRunnable(String name, Runnable runnable) {
        this.name = name;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // A null runnable makes run a no-op, so the thread name is left unchanged.
        if (runnable == null) {
            return;
        }
        if (name != null) {
            // This renames the thread that runs the task, and the name stays after the task ends.
            // A null name keeps the current thread name.
            Thread.currentThread().setName(name);
        }
        try {
            runnable.run();
        } catch (RuntimeException e) {
            // Only RuntimeException is caught, so Errors still propagate. Only the message is
            // logged, not the stack trace.
            DSLog.ke(String.format(Locale.ENGLISH,
                    "Thread %s got uncaught exception: %s.", name, e.getMessage()));
        }
    }
}
