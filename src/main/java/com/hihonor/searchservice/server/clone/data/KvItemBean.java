/*
 * Describes one shared-preferences file for cloning: its name and a list of key/type pairs.
 * CloneItemCache prunes keys that hold no data and adds the keys of later items with the same name
 * through expandKeys. getValueTypeMap turns the list into a lookup by key.
 */
package com.hihonor.searchservice.server.clone.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * kv 对象
 */
public class KvItemBean extends ItemBean {
    private String name;

    /**
     * kv实体类
     */
    public static class KvType {
        private String key;

        private String type;

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        /**
         * Two entries are equal when both key and type match, and hashCode uses the same two
         * fields.
         */
        @Override
        public boolean equals(Object object) {
            return (object instanceof KvType) &&
                key.equals(((KvType) object).key) &&
                type.equals(((KvType) object).type);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, type);
        }
    }

    private List<KvType> contents;

    public String getName() {
        return name;
    }

    public List<KvType> getContents() {
        return contents;
    }

    /**
     * 根据key 集合获取key:type 映射集合
     *
     * @return Map key 与 KvType 的映射
     */
    public Map<String, KvType> getValueTypeMap() {
        if (contents == null || contents.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, KvType> valueTypeMap = new HashMap<>();
        // Null entries are skipped; if a key repeats, the later entry replaces the earlier one,
        // e.g. [k:int, k:string] maps k to the string entry.
        contents.stream().filter(Objects::nonNull).forEach(kvType -> valueTypeMap.put(kvType.key, kvType));
        return valueTypeMap;
    }

    /**
     * Appends the keys as given, so the list can hold repeated keys; a null or empty input changes
     * nothing.
     */
    public void expandKeys(List<KvType> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        }
        this.contents.addAll(keys);
    }
}
