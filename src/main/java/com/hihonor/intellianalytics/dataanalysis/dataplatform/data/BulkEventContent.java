/*
 * Collects two key/value maps for a standard bulk event: common fields and event fields. The
 * nested Builder creates both as empty HashMaps and offers typed put methods that store each
 * scalar, array or list in the matching map, and build() hands those same map objects to the new
 * instance. The getters return the maps directly, so content can still be changed after build, and
 * further puts on the same Builder also show up in instances already built from it.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * standard bulk data content
 */
public class BulkEventContent {
    /**
     * Common fields, shared by reference with the Builder that created this instance.
     */
    private Map<String, Object> commonMap;

    /**
     * Event fields, filled by the putBusinessField calls, shared with the Builder in the same way.
     */
    private Map<String, Object> extraMap;

    /**
     * A null builder leaves both maps null, so the getters can return null and callers must check.
     */
    BulkEventContent(Builder builder) {
        if (null != builder) {
            this.commonMap = builder.commonMap;
            this.extraMap = builder.extraMap;
        }
    }

    public Map<String, Object> getCommonMap() {
        return commonMap;
    }

    public Map<String, Object> getExtraMap() {
        return extraMap;
    }

    public static class Builder {
        /**
         * 公共字段
         */
        private Map<String, Object> commonMap;

        /**
         * 事件字段
         */
        private Map<String, Object> extraMap;

        /**
         * Both maps start empty, so content built with no puts has two empty maps rather than
         * nulls.
         */
        public Builder() {
            this.commonMap = new HashMap<>();
            this.extraMap = new HashMap<>();
        }

        /**
         * Keys are not checked: a repeated key replaces the earlier value, and HashMap accepts a
         * null key or a null String value.
         */
        public Builder putCommonField(String commonKey, String commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        /**
         * Primitive overloads box the value, e.g. 3 is stored as Integer and 3L as Long, so
         * readers of the map must expect that boxed type.
         */
        public Builder putCommonField(String commonKey, int commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonField(String commonKey, long commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonField(String commonKey, double commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonField(String commonKey, float commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonField(String commonKey, boolean commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        /**
         * A byte is stored as Byte, not widened to Integer, because the overload keeps the
         * parameter type.
         */
        public Builder putCommonField(String commonKey, byte commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        /**
         * The array itself is stored, not a copy, so later edits to it by the caller appear in the
         * map.
         */
        public Builder putCommonField(String commonKey, byte[] commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        /**
         * Lists need distinct method names because overloads differing only in List element type
         * would erase to the same signature and not compile.
         */
        public Builder putCommonFieldByListString(String commonKey, List<String> commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonFieldByListInteger(String commonKey, List<Integer> commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonFieldByListLong(String commonKey, List<Long> commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonFieldByListDouble(String commonKey, List<Double> commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonFieldByListFloat(String commonKey, List<Float> commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        public Builder putCommonFieldByListBoolean(String commonKey, List<Boolean> commonValue) {
            commonMap.put(commonKey, commonValue);
            return this;
        }

        /**
         * Business fields go into extraMap; the same key may also exist in commonMap without
         * conflict since the maps are separate.
         */
        public Builder putBusinessField(String extraKey, String extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessField(String extraKey, int extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessField(String extraKey, long extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessField(String extraKey, float extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessField(String extraKey, double extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessField(String extraKey, byte extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessField(String extraKey, boolean extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        /**
         * As with common fields, the array reference is kept rather than copied.
         */
        public Builder putBusinessField(String extraKey, byte[] extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessFieldByListString(String extraKey, List<String> extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessFieldByListInteger(String extraKey, List<Integer> extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessFieldByListLong(String extraKey, List<Long> extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessFieldByListFloat(String extraKey, List<Float> extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessFieldByListDouble(String extraKey, List<Double> extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        public Builder putBusinessFieldByListBoolean(String extraKey, List<Boolean> extraValue) {
            extraMap.put(extraKey, extraValue);
            return this;
        }

        /**
         * Each call returns a new instance over the same two maps, so two builds from one Builder
         * share state.
         */
        public BulkEventContent build() {
            return new BulkEventContent(this);
        }
    }
}
