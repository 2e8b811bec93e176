/*
 * Holds the type id, version and upload flag for a business event, built through the nested
 * Builder, which copies its values into a new instance on build(). Unlike the bulk variant, upload
 * defaults to allowed, and missingRequiredParam reports whether either number was left unset or
 * non-positive.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

/**
 * BusinessEvent entity parameters
 */
public class BusinessEventAttributes {
    private int itemTypeId;

    private int itemVersion;

    private boolean isAllowedUpload;

    /**
     * Package-private, so instances come from Builder.build(); a null builder leaves id and
     * version 0 and the flag false, not the Builder's default of true.
     */
    BusinessEventAttributes(Builder builder) {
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
     * True when id or version is zero or negative; e.g. id 3, version -1 gives true.
     */
    public boolean missingRequiredParam() {
        return itemTypeId <= 0 || itemVersion <= 0;
    }

    public static class Builder {
        private int itemTypeId;

        private int itemVersion;

        /**
         * Upload is allowed unless setIsAllowedUpload(false) is called.
         */
        private boolean isAllowedUpload = true;

        public Builder setItemTypeId(int itemTypeId) {
            this.itemTypeId = itemTypeId;
            return this;
        }

        public Builder setItemVersion(int itemVersion) {
            this.itemVersion = itemVersion;
            return this;
        }

        /**
         * true:allowed, false：not allowed
         */
        public Builder setIsAllowedUpload(boolean isAllowedUpload) {
            this.isAllowedUpload = isAllowedUpload;
            return this;
        }

        public BusinessEventAttributes build() {
            return new BusinessEventAttributes(this);
        }
    }
}
