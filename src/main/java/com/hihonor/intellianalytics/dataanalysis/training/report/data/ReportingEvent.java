/*
 * Holds one reporting event's fields, which are filled only through the nested Builder. Callers
 * chain the setters, each of which returns the same builder, and build() copies the builder's
 * current values into a new event.
 */
package com.hihonor.intellianalytics.dataanalysis.training.report.data;

import com.google.gson.JsonObject;

public class ReportingEvent {
    private String moduleName;

    private String geId;

    private String eventTime;

    private boolean personalData;

    private String category;

    /**
     * Boxed Boolean, unlike personalData, so it stays null when the builder never set it.
     */
    private Boolean isAssociatedByUdid;

    private Boolean unLinkableData;

    private JsonObject eventProperties;

    /**
     * Package-private, so events are created through build(). A null builder leaves every field at
     * its default of null or false. The builder's eventId is stored here as geId.
     */
    ReportingEvent(Builder builder) {
        if (builder != null) {
            moduleName = builder.moduleName;
            geId = builder.eventId;
            eventTime = builder.eventTime;
            personalData = builder.personalData;
            category = builder.category;
            isAssociatedByUdid = builder.isAssociatedByUdid;
            unLinkableData = builder.unLinkableData;
            eventProperties = builder.eventProperties;
        }
    }

    /**
     * build() reads the current values without resetting them, so two calls give two events with
     * equal values. The JsonObject is shared by reference between the builder and every event it
     * builds.
     */
    public static class Builder {
        private String moduleName;

        private String eventId;

        private String eventTime;

        private boolean personalData;

        private String category;

        private Boolean isAssociatedByUdid;

        private Boolean unLinkableData;

        private JsonObject eventProperties;

        public Builder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        /**
         * The id set here becomes the event's geId field.
         */
        public Builder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setEventTime(String eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder setPersonalData(boolean personalData) {
            this.personalData = personalData;
            return this;
        }

        public Builder setIsAssociatedByUdid(Boolean isAssociatedByUdid) {
            this.isAssociatedByUdid = isAssociatedByUdid;
            return this;
        }

        public Builder setUnLinkableData(Boolean unLinkableData) {
            this.unLinkableData = unLinkableData;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setEventProperties(JsonObject eventProperties) {
            this.eventProperties = eventProperties;
            return this;
        }

        public ReportingEvent build() {
            return new ReportingEvent(this);
        }
    }

}
