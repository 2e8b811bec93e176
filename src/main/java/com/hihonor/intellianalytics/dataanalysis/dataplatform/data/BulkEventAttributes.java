/*
 * Holds the type id, version and upload flag for a standard bulk event, built through the nested
 * Builder, which copies its three values into a new instance on build(). The class has no setters,
 * so values are fixed once built, and missingRequiredParam reports whether either number was left
 * unset or non-positive.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

/**
 * StandardBulkEvent entity parameters
 */
public class BulkEventAttributes {
    private int itemTypeId;

    private int itemVersion;

    private boolean isAllowedUpload;

    /**
     * Package-private, so instances come from Builder.build(); a null builder leaves the fields at
     * their defaults (0, 0, false), which missingRequiredParam then flags.
     */
    BulkEventAttributes(Builder builder) {
        if (null != builder) {
            this.itemTypeId = builder.itemTypeId;
            this.itemVersion = builder.itemVersion;
            this.isAllowedUpload = builder.isAllowedUpload;
        }
    }

    public int getItemTypeId() {
        return itemTypeId;
    }

    public int getItemVersion() {
        return itemVersion;
    }

    public boolean isAllowedUpload() {
        return isAllowedUpload;
    }

    /**
     * True when either id or version is zero or negative, e.g. id 5 with version 0 gives true; a
     * builder that never set them also gives true because ints default to 0.
     */
    public boolean missingRequiredParam() {
        return itemTypeId <= 0 || itemVersion <= 0;
    }

    public static class Builder {
        private int itemTypeId;

        private int itemVersion;

        /**
         * Upload stays off unless setIsAllowedUpload(true) is called.
         */
        private boolean isAllowedUpload = false;

        public Builder setItemTypeId(int itemTypeId) {
            this.itemTypeId = itemTypeId;
            return this;
        }

        public Builder setItemVersion(int itemVersion) {
            this.itemVersion = itemVersion;
            return this;
        }

        /**
         * whether upload is allowed, false:not allowed, true:allowed
         */
        public Builder setIsAllowedUpload(boolean isAllowedUpload) {
            this.isAllowedUpload = isAllowedUpload;
            return this;
        }

        public BulkEventAttributes build() {
            return new BulkEventAttributes(this);
        }
    }
}
