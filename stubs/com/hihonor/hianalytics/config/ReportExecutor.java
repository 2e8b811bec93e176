// Stand-in for the HiAnalytics SDK: runs report and send tasks one at a time.
package com.hihonor.hianalytics.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReportExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "HiAnalytics-report");
        thread.setDaemon(true);
        return thread;
    });

    private ReportExecutor() {
    }

    public static void submit(Task task) {
        EXECUTOR.execute(task);
    }
}
