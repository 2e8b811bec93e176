// Stand-in for the HiAnalytics SDK: its process-wide log and report switches.
package com.hihonor.hianalytics.util;

import android.content.Context;

import com.hihonor.hianalytics.config.HaConfig;
import com.hihonor.hianalytics.config.HiLog2;

public final class HiAnalyticTools {
    private HiAnalyticTools() {
    }

    public static void enableLog(Context context) {
        HiLog2.setEnabled(true);
    }

    public static void enableReport(boolean enable) {
        HaConfig.setReportEnabled(enable);
    }
}
