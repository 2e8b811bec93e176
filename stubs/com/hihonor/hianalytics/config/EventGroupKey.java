// Stand-in for the HiAnalytics SDK: events with the same tag and collect URL are sent in one request.
package com.hihonor.hianalytics.config;

import java.util.Objects;

public final class EventGroupKey {
    private final String tag;

    private final String collectUrl;

    public EventGroupKey(String tag, String collectUrl) {
        this.tag = tag;
        this.collectUrl = collectUrl;
    }

    public String getCollectUrl() {
        return collectUrl;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EventGroupKey && Objects.equals(tag, ((EventGroupKey) obj).tag)
            && Objects.equals(collectUrl, ((EventGroupKey) obj).collectUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag, collectUrl);
    }
}
