// Stand-in for the HiAnalytics SDK: one stored event, its JSON content and when it was recorded.
package com.hihonor.hianalytics.config;

public final class EventRecord {
    private final TagType tagType;

    private final String content;

    private final EventMeta meta;

    private final long time;

    public EventRecord(TagType tagType, String content, EventMeta meta, long time) {
        this.tagType = tagType;
        this.content = content;
        this.meta = meta;
        this.time = time;
    }

    public TagType getTagType() {
        return tagType;
    }

    public String getTag() {
        return tagType.getTag();
    }

    public int getType() {
        return tagType.getType();
    }

    public String getContent() {
        return content;
    }

    public EventMeta getMeta() {
        return meta;
    }

    public boolean isOverTime(long maxAgeMs) {
        return System.currentTimeMillis() - time > maxAgeMs;
    }

    @Override
    public String toString() {
        return tagType.getName() + "@" + time;
    }
}
