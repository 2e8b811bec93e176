// Stand-in for the HiAnalytics SDK: what an event is sent with, the device ids and its group.
package com.hihonor.hianalytics.config;

public final class EventMeta {
    public final EventGroupKey groupKey;

    private final String ids;

    public EventMeta(String ids, EventGroupKey groupKey) {
        this.ids = ids;
        this.groupKey = groupKey;
    }

    public String getIds() {
        return ids;
    }
}
