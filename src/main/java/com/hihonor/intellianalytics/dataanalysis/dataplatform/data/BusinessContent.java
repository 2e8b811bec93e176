/*
 * Collects two key/value maps for a non-standard bulk event: common fields and business fields.
 * The nested Builder creates both as empty HashMaps and offers typed put methods for scalars, byte
 * arrays and lists, and build() passes those same map objects to the new instance. Since the
 * getters return the maps directly and the Builder keeps its references, changes after build,
 * through either path, are seen by every instance built from that Builder.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * non-standard bulk internal data content
 */
public class BusinessContent {
    /**
     * Common fields, shared by reference with the Builder.
     */
    private Map<String, Object> commonMap;

    /**
     * Business fields, filled by the putBusinessField methods and shared the same way.
     */
    private Map<String, Object> businessMap;

    /**
     * A null builder leaves both maps null, so the getters can return null.
     */
    BusinessContent(Builder builder) {
        if (null != builder) {
            this.commonMap = builder.commonMap;
            this.businessMap = builder.businessMap;
        }
    }

    public Map<String, Object> getCommonMap() {
        return commonMap;
    }

    public Map<String, Object> getBusinessMap() {
        return businessMap;
    }

    public static class Builder {
        private Map<String, Object> commonMap;

        private Map<String, Object> businessMap;

        /**
         * Both maps start empty, so a build with no puts yields two empty maps, not nulls.
         */
        public Builder() {
            this.commonMap = new HashMap<>();
            this.businessMap = new HashMap<>();
        }

        /**
         * A repeated key overwrites the earlier value; keys and String values are not checked for
         * null.
         */
        public Builder putCommonField(String key, String value) {
            commonMap.put(key, value);
            return this;
        }

        /**
         * Lists get their own method names because List overloads would erase to one signature and
         * clash.
         */
        public Builder putCommonFieldByListString(String key, List<String> value) {
            commonMap.put(key, value);
            return this;
        }

        /**
         * Primitives are boxed on insertion, e.g. 7 becomes Integer and 7L becomes Long, so
         * readers must cast to the matching wrapper.
         */
        public Builder putCommonField(String key, int value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonFieldByListInteger(String key, List<Integer> value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonField(String key, long value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonFieldByListLong(String key, List<Long> value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonField(String key, double value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonFieldByListDouble(String key, List<Double> value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonField(String key, float value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonFieldByListFloat(String key, List<Float> value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonField(String key, boolean value) {
            commonMap.put(key, value);
            return this;
        }

        public Builder putCommonFieldByListBoolean(String key, List<Boolean> value) {
            commonMap.put(key, value);
            return this;
        }

        /**
         * A byte is stored as Byte, not widened.
         */
        public Builder putCommonField(String key, byte value) {
            commonMap.put(key, value);
            return this;
        }

        /**
         * The caller's array is stored as is, so later edits to it change the stored value.
         */
        public Builder putCommonField(String key, byte[] value) {
            commonMap.put(key, value);
            return this;
        }

        /**
         * Business fields are kept apart from common fields, so one key may appear in both maps.
         */
        public Builder putBusinessField(String key, String value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessFieldByListString(String key, List<String> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessField(String key, int value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessFieldByListInteger(String key, List<Integer> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessField(String key, long value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessFieldByListLong(String key, List<Long> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessField(String key, float value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessFieldByListFloat(String key, List<Float> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessField(String key, double value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessFieldByListDouble(String key, List<Double> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessField(String key, byte value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessField(String key, boolean value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessFieldByListBoolean(String key, List<Boolean> value) {
            businessMap.put(key, value);
            return this;
        }

        /**
         * Same array-sharing rule as the common-field variant.
         */
        public Builder putBusinessField(String key, byte[] value) {
            businessMap.put(key, value);
            return this;
        }

        /**
         * Every build returns a new instance over the same two maps.
         */
        public BusinessContent build() {
            return new BusinessContent(this);
        }
    }
}
