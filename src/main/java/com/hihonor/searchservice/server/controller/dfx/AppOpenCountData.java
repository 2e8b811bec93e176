package com.hihonor.searchservice.server.controller.dfx;

/**
 * One app's open count from the data platform, parsed from its JSON answer.
 */
public class AppOpenCountData {
    private String packageName;

    /**
     * An int, so a missing count reads as 0, not null.
     */
    private int openFreq;

    public String getPackageName() {
        return packageName;
    }

    public int getOpenFreq() {
        return openFreq;
    }
}
