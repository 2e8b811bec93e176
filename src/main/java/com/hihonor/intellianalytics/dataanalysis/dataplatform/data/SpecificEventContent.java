/*
 * Collects two key/value maps for a specific event: a specific-field map and a business map. The
 * nested Builder creates both as empty HashMaps, the put and putListX methods fill the specific
 * map, the putBusinessMap variants fill the business map, and build() passes those same map
 * objects to the new instance. Because the maps are shared and returned directly, later puts or
 * edits are seen by every instance built from that Builder.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SpecificEvent summary
 */
public class SpecificEventContent {
    /**
     * Specific fields, filled by put and putListX.
     */
    private Map<String, Object> specificMap;

    /**
     * Business fields, filled by the putBusinessMap variants.
     */
    private Map<String, Object> businessMap;

    /**
     * A null builder leaves both maps null, so the getters can return null.
     */
    SpecificEventContent(Builder builder) {
        if (null != builder) {
            this.specificMap = builder.specificMap;
            this.businessMap = builder.businessMap;
        }
    }

    public Map<String, Object> getSpecificMap() {
        return specificMap;
    }

    public Map<String, Object> getBusinessMap() {
        return businessMap;
    }

    public static class Builder {
        private Map<String, Object> specificMap;

        private Map<String, Object> businessMap;

        /**
         * Both maps start empty, so a build with no puts gives two empty maps rather than nulls.
         */
        public Builder() {
            this.specificMap = new HashMap<>();
            this.businessMap = new HashMap<>();
        }

        /**
         * Values are boxed, e.g. 4 is stored as Integer and 4L as Long; a repeated key replaces
         * the earlier value.
         */
        public Builder put(String key, int value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder put(String key, long value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder put(String key, boolean value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder put(String key, float value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder put(String key, double value) {
            specificMap.put(key, value);
            return this;
        }

        /**
         * Keys and String values are not checked for null, and HashMap accepts both.
         */
        public Builder put(String key, String value) {
            specificMap.put(key, value);
            return this;
        }

        /**
         * Lists use distinct names because List overloads would erase to the same signature and
         * not compile.
         */
        public Builder putListInteger(String key, List<Integer> value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder putListLong(String key, List<Long> value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder putListBoolean(String key, List<Boolean> value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder putListFloat(String key, List<Float> value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder putListDouble(String key, List<Double> value) {
            specificMap.put(key, value);
            return this;
        }

        public Builder putListString(String key, List<String> value) {
            specificMap.put(key, value);
            return this;
        }

        /**
         * Business values go to a separate map, so the same key can also exist in specificMap.
         */
        public Builder putBusinessMap(String key, int value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMap(String key, long value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMap(String key, boolean value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMap(String key, float value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMap(String key, double value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMap(String key, String value) {
            businessMap.put(key, value);
            return this;
        }

        /**
         * Stores the caller's list itself, so later changes to it show in the map.
         */
        public Builder putBusinessMapListInteger(String key, List<Integer> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMapListLong(String key, List<Long> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMapListBoolean(String key, List<Boolean> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMapListFloat(String key, List<Float> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMapListDouble(String key, List<Double> value) {
            businessMap.put(key, value);
            return this;
        }

        public Builder putBusinessMapListString(String key, List<String> value) {
            businessMap.put(key, value);
            return this;
        }

        /**
         * Each call returns a new instance over the same two maps.
         */
        public SpecificEventContent build() {
            return new SpecificEventContent(this);
        }
    }
}
