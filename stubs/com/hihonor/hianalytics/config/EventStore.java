// Stand-in for the HiAnalytics SDK: the process's event store, kept in memory.
package com.hihonor.hianalytics.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class EventStore {
    private static final EventStore INSTANCE = new EventStore();

    private final List<EventRecord> events = new ArrayList<>();

    private int updateNum;

    private EventStore() {
    }

    public static EventStore getInstance() {
        return INSTANCE;
    }

    public synchronized void add(EventRecord event) {
        events.add(event);
        updateNum++;
    }

    public synchronized int count(TagType tagType) {
        int count = 0;
        for (EventRecord event : events) {
            if (event.getTagType().equals(tagType)) {
                count++;
            }
        }
        return count;
    }

    public synchronized List<TagType> getTagTypes() {
        LinkedHashSet<TagType> tagTypes = new LinkedHashSet<>();
        for (EventRecord event : events) {
            tagTypes.add(event.getTagType());
        }
        return new ArrayList<>(tagTypes);
    }

    /**
     * Events stored since the last query.
     */
    public synchronized int getUpdateNum() {
        return updateNum;
    }

    /**
     * Drops the events older than their expiry; returns how many.
     */
    public synchronized int autoRemove() {
        int removed = 0;
        Iterator<EventRecord> iterator = events.iterator();
        while (iterator.hasNext()) {
            EventRecord event = iterator.next();
            if (event.isOverTime(ReportConfig.getExpireDays(event.getTag(), event.getType()) * 86400000L)) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    public synchronized List<EventRecord> queryEvents(List<TagType> tagTypes) {
        updateNum = 0;
        List<EventRecord> result = new ArrayList<>();
        for (EventRecord event : events) {
            if (tagTypes.contains(event.getTagType())) {
                result.add(event);
            }
        }
        return result;
    }

    public synchronized int deleteEvents(List<EventRecord> toDelete) {
        int before = events.size();
        events.removeAll(toDelete);
        return before - events.size();
    }
}
