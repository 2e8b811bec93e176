/*
 * Outcome of a write call as Gson reads and writes it: each constant maps to the lowercase name in
 * its SerializedName.
 */
package com.hihonor.smartsearch.dev.response;

import com.google.gson.annotations.SerializedName;

/**
 * What a write call did.
 */
public enum Result {
    @SerializedName("created")
    Created,

    @SerializedName("updated")
    Updated,

    @SerializedName("deleted")
    Deleted,

    @SerializedName("noop")
    NoOp,

    @SerializedName("migrated")
    Migrated
}
