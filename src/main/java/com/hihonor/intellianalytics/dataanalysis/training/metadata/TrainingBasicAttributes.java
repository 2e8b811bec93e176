/*
 * Per-event metadata, built with the nested Builder. The constructor copies the builder's fields
 * once, and the object exposes only getters after that. A null builder leaves every field null or
 * false. missingRequiredParam reports whether the two required fields are unset.
 */
package com.hihonor.intellianalytics.dataanalysis.training.metadata;

import android.text.TextUtils;

/**
 * TrainingBasicAttributes
 */
public class TrainingBasicAttributes {
    private String moduleName;
    private String eventId;
    private String eventTime;
    private boolean personalData;
    private String category;
    /**
     * Boxed Booleans, so they stay null when never set. Unboxing them in a caller would then
     * throw, unlike personalData, which defaults to false.
     */
    private Boolean isAssociatedByUdid;
    private Boolean unLinkableData;

    /**
     * Package-private, so instances are normally obtained through Builder.build.
     */
    TrainingBasicAttributes(Builder builder) {
        if (null != builder) {
            this.moduleName = builder.moduleName;
            this.eventId = builder.eventId;
            this.eventTime = builder.eventTime;
            this.personalData = builder.personalData;
            this.category = builder.category;
            this.isAssociatedByUdid = builder.isAssociatedByUdid;
            this.unLinkableData = builder.unLinkableData;
        }
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public String getEventId() {
        return this.eventId;
    }

    public String getEventTime() {
        return this.eventTime;
    }

    public boolean isPersonalData() {
        return personalData;
    }

    public String getCategory() {
        return this.category;
    }

    public Boolean isAssociatedByUdid() {
        return this.isAssociatedByUdid;
    }

    public Boolean isUnLinkableData() {
        return this.unLinkableData;
    }

    /**
     * True when either moduleName or eventId is null or empty. For example, module "a" with event
     * "" gives true. eventTime and category are not checked.
     */
    public boolean missingRequiredParam() {
        return TextUtils.isEmpty(this.moduleName) || TextUtils.isEmpty(this.eventId);
    }

    /**
     * Builder
     */
    public static class Builder {
        private String moduleName;
        private String eventId;
        private String eventTime;
        private boolean personalData;
        private String category;
        private Boolean isAssociatedByUdid;
        private Boolean unLinkableData;

        public Builder() {
        }

        public Builder setModuleName(String value) {
            this.moduleName = value;
            return this;
        }

        public Builder setEventId(String value) {
            this.eventId = value;
            return this;
        }

        public Builder setEventTime(String value) {
            this.eventTime = value;
            return this;
        }

        public Builder setPersonalData(boolean value) {
            this.personalData = value;
            return this;
        }

        public Builder setIsAssociatedByUdid(Boolean value) {
            this.isAssociatedByUdid = value;
            return this;
        }

        public Builder setUnLinkableData(Boolean value) {
            this.unLinkableData = value;
            return this;
        }

        public Builder setCategory(String value) {
            this.category = value;
            return this;
        }

        /**
         * Performs no validation. Callers use missingRequiredParam to check the result.
         */
        public TrainingBasicAttributes build() {
            return new TrainingBasicAttributes(this);
        }
    }
}
