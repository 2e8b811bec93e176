package com.hihonor.searchservice.server.controller.dfx;

/**
 * One app's open time from the data platform, parsed from its JSON answer.
 */
public class AppOpenTimeData {
    private String packageName;

    private long openTime;

    public String getPackageName() {
        return packageName;
    }

    public long getOpenTime() {
        return openTime;
    }
}
