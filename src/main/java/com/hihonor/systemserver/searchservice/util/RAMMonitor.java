/*
 * Samples the process's proportional set size every 30 seconds and requests a garbage collection
 * once at least three samples have been taken since the last one and PSS is at or above 9 MB. The
 * count is reset only after a collection, so after the third sample any sample over the baseline
 * triggers one.
 */
package com.hihonor.systemserver.searchservice.util;

import android.os.Debug;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RAMMonitor {

    private static final String TAG = "RAMMonitor";

    /**
     * 需要监控的baseline，单位：MB
     */
    private static final int MEMORY_BASELINE = 9;
    private static final int KB_PER_MB = 1024;

    /**
     * 检测内存的频率 单位：秒
     */
    private final int refreshPeriod = 30;
    /**
     * 检测次数达到该值且内存超baseline时，触发gc
     */
    private final int continuousTimes = 3;
    private int persistMemoryCount = 0;

    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    public void start() {
        executor.scheduleAtFixedRate(new GcTask(), 0, refreshPeriod, TimeUnit.SECONDS);
    }

    class GcTask implements Runnable {
        private long memory;

        @Override
        public void run() {
            persistMemoryCount++;
            // Debug.getPss reports kilobytes, and integer division truncates to whole megabytes,
            // so 9215 KB counts as 8 MB.
            memory = Debug.getPss() / KB_PER_MB;
            if (memory >= MEMORY_BASELINE && persistMemoryCount >= continuousTimes) {
                Runtime.getRuntime().gc();
                persistMemoryCount = 0;
            }
        }

    }

}
