/*
 * Each constant carries the lowercase string that is stored, which differs from name() in case, so
 * getSchemaType gives the stored value and name() does not.
 */
package com.hihonor.searchservice.common.transport;

/**
 * Content types written into an item's contentType field.
 */
public enum IndexSchemaType {
    APP("app"),
    APP_SERVICE("app_service"),
    APP_SERVICE_API("app_service_api"),
    COMMON("common"),
    CONTACT("contact"),
    DOCUMENT("document"),
    EMAIL("email"),
    EVENT("event"),
    MESSAGE("message"),
    PHOTO("photo");

    private final String schemaType;

    IndexSchemaType(String schemaType) {
        this.schemaType = schemaType;
    }

    public String getSchemaType() {
        return schemaType;
    }
}
