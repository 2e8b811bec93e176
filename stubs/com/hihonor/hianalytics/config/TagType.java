// Stand-in for the HiAnalytics SDK: the (tag, operation type) pair that events are stored and reported under.
package com.hihonor.hianalytics.config;

import java.util.Objects;

public final class TagType {
    /**
     * The tag of a request to report every stored tag type.
     */
    public static final String ALL_TAG = "_all";

    private final String tag;

    private final int type;

    public TagType(String tag, int type) {
        this.tag = tag;
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return tag + "-" + type;
    }

    public boolean isAll() {
        return ALL_TAG.equals(tag);
    }

    /**
     * Ready to report: an instance was registered under this tag with a collect URL.
     */
    public boolean isOk() {
        RegistryEntry entry = ModuleRegistry.getInstance().getEntry(tag);
        return entry != null && entry.getCollectUrl() != null && !entry.getCollectUrl().isEmpty();
    }

    /**
     * Same tag, any operation type.
     */
    public boolean matches(TagType other) {
        return other != null && Objects.equals(tag, other.tag);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TagType && Objects.equals(tag, ((TagType) obj).tag) && type == ((TagType) obj).type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag, type);
    }
}
