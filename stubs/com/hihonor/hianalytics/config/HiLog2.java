// Stand-in for the HiAnalytics SDK: its log, on android.util.Log, quiet until enabled.
package com.hihonor.hianalytics.config;

import android.util.Log;

public final class HiLog2 {
    private static volatile boolean enabled;

    private HiLog2() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i("HiAnalytics_" + tag, msg);
        }
    }

    /**
     * Important messages are logged even while the log is off.
     */
    public static void log(boolean important, String tag, String msg) {
        if (important) {
            Log.i("HiAnalytics_" + tag, msg);
        } else {
            info(tag, msg);
        }
    }
}
