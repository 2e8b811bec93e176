// Stand-in for the HiAnalytics SDK: how long a stored event may wait to be sent.
package com.hihonor.hianalytics.config;

public final class ReportConfig {
    private static final int EXPIRE_DAYS = 7;

    private ReportConfig() {
    }

    public static int getExpireDays(String tag, int type) {
        return EXPIRE_DAYS;
    }
}
