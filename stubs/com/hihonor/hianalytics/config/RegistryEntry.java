// Stand-in for the HiAnalytics SDK: what an instance registered under its tag, its collect URL.
package com.hihonor.hianalytics.config;

public final class RegistryEntry {
    private final String collectUrl;

    public RegistryEntry(String collectUrl) {
        this.collectUrl = collectUrl;
    }

    public String getCollectUrl() {
        return collectUrl;
    }
}
