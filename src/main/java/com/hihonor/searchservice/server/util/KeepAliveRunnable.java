/*
 * Wraps a task so that, while at least one wrapped task is running, a single background thread
 * broadcasts a keep-alive intent every 9 seconds. run raises a global counter and a per-name
 * counter before the task and lowers both in finally. The first task to bring the global count to
 * 1 starts the loop unless it is already running. The loop exits and clears its flag when it wakes
 * and finds no running task.
 */
package com.hihonor.searchservice.server.util;

import android.content.Intent;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 包装任务，任务运行期间定时发送保活广播
 *
 */
public class KeepAliveRunnable implements Runnable {
    private static final String TAG = "KeepAliveRunnable";
    private static final String ACTION_KEEP_ALIVE = "com.hihonor.searchservice.action.KEEP_ALIVE";
    private static final String PERMISSION_KEEP_ALIVE = "com.hihonor.searchservice.permission.KEEP_ALIVE";
    /**
     * Milliseconds slept before each check, so a task shorter than 9000 ms ends before any
     * broadcast is sent.
     */
    private static final int KEEP_ALIVE_INTERVAL = 9000;
    private static final AtomicLong RUNNING_COUNT = new AtomicLong(0);
    /**
     * Counts per task name; only names with a count above zero appear in the log line.
     */
    private static final Map<String, Long> NAMED_RUNNING_COUNT = new ConcurrentHashMap<>();
    private static final ExecutorService KEEP_ALIVE_THEAD = Executors.newSingleThreadExecutor();
    private static boolean KEEP_ALIVE_RUNNING = false;
    private final Runnable runnable;
    private final String name;

    public KeepAliveRunnable(String name, Runnable runnable) {
        this.runnable = runnable;
        this.name = name;
        // Registering here is required, because computeIfPresent in run changes nothing for a name
        // missing from the map. putIfAbsent keeps the current count when several instances share a
        // name.
        NAMED_RUNNING_COUNT.putIfAbsent(name, 0L);
    }

    @Override
    public void run() {
        if (runnable == null) {
            return;
        }
        try {
            NAMED_RUNNING_COUNT.computeIfPresent(name, (neme, count) -> count + 1);
            // Only the 0-to-1 transition starts the loop. If a loop from earlier tasks is still
            // alive, the flag prevents a second one, and that loop sees the new count at its next
            // wake-up.
            if (RUNNING_COUNT.incrementAndGet() == 1) {
                if (!KEEP_ALIVE_RUNNING) {
                    runKeepAlive();
                }
            }
            runnable.run();
        } catch (Exception e) {
            DSLog.et(TAG, name + " run error: " + e.getMessage());
        } finally {
            NAMED_RUNNING_COUNT.computeIfPresent(name, (neme, count) -> count - 1);
            RUNNING_COUNT.decrementAndGet();
        }
    }

    private static void runKeepAlive() {
        KEEP_ALIVE_RUNNING = true;
        KEEP_ALIVE_THEAD.submit(() -> {
            while (true) {
                try {
                    Thread.sleep(KEEP_ALIVE_INTERVAL);
                    // Checked after sleeping, so the loop can run up to 9 seconds past the last
                    // task before it stops; exceptions in an iteration are ignored and the loop
                    // continues.
                    if (RUNNING_COUNT.get() <= 0) {
                        KEEP_ALIVE_RUNNING = false;
                        break;
                    }
                    keepAlive();
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    private static void keepAlive() {
        Intent intent = new Intent();
        intent.setAction(ACTION_KEEP_ALIVE);
        StringBuilder builder = new StringBuilder();
        NAMED_RUNNING_COUNT.forEach((key, value) -> {
            if (value > 0) {
                builder.append(key).append(": ").append(value).append("; ");
            }
        });
        DSLog.wt(TAG, "keep alive cause [ %s ]", builder.toString());
        EnvUtil.getInstance().getContext().sendBroadcast(intent, PERMISSION_KEEP_ALIVE);
    }
}
