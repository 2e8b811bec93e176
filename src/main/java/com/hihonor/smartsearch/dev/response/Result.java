package com.hihonor.smartsearch.dev.response;

import com.google.gson.annotations.SerializedName;

/**
 * What a write call did.
 */
public enum Result {
    @SerializedName("created")
    Created("created"),

    @SerializedName("updated")
    Updated("updated"),

    @SerializedName("deleted")
    Deleted("deleted"),

    @SerializedName("not_found")
    NotFound("not_found"),

    @SerializedName("noop")
    NoOp("noop"),

    @SerializedName("migrated")
    Migrated("migrated");

    private final String jsonValue;

    Result(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public String jsonValue() {
        return this.jsonValue;
    }
}
