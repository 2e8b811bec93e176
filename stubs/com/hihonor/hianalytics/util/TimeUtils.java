// Stand-in for the HiAnalytics SDK: time helpers.
package com.hihonor.hianalytics.util;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String formatDuration(long ms) {
        return ms + "ms";
    }
}
