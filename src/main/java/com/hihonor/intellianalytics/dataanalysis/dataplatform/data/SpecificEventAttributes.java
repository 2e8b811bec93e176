/*
 * Holds the type id and version for a specific event, built through the nested Builder, which
 * copies both values into a new instance on build(). missingRequiredParam reports whether either
 * was left unset or non-positive.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

/**
 * SpecificEvent entity parameters
 */
public class SpecificEventAttributes {
    private int itemTypeId;

    private int itemVersion;

    /**
     * A null builder leaves both values 0, which missingRequiredParam flags.
     */
    SpecificEventAttributes(Builder builder) {
        if (null != builder) {
            this.itemTypeId = builder.itemTypeId;
            this.itemVersion = builder.itemVersion;
        }
    }

    public int getItemTypeId() {
        return itemTypeId;
    }

    public int getItemVersion() {
        return itemVersion;
    }

    /**
     * True when id or version is zero or negative; e.g. id 0, version 2 gives true.
     */
    public boolean missingRequiredParam() {
        return itemTypeId <= 0 || itemVersion <= 0;
    }

    public static class Builder {
        private int itemTypeId;

        private int itemVersion;

        public Builder setItemTypeId(int itemTypeId) {
            this.itemTypeId = itemTypeId;
            return this;
        }

        public Builder setItemVersion(int itemVersion) {
            this.itemVersion = itemVersion;
            return this;
        }

        public SpecificEventAttributes build() {
            return new SpecificEventAttributes(this);
        }
    }
}
