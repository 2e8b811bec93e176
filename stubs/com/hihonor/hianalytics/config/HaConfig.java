// Stand-in for the HiAnalytics SDK: the process-wide report switch.
package com.hihonor.hianalytics.config;

import java.util.Collections;
import java.util.List;

public final class HaConfig {
    private static volatile boolean reportEnabled = true;

    private static int removedCount;

    private HaConfig() {
    }

    public static void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    public static boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * Tags still reported while reporting is off: none.
     */
    public static List<String> getReportWhitelist() {
        return Collections.emptyList();
    }

    public static synchronized void onEventsRemoved(int count) {
        removedCount += count;
        HiLog2.info("HaConfig", "events removed in total: " + removedCount);
    }
}
