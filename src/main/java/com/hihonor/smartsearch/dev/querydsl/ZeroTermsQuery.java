/*
 * Two options that Gson writes and reads as the lowercase names "all" and "none".
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.annotations.SerializedName;

/**
 * Enum of zeroTermsQuery
 */
public enum ZeroTermsQuery {
    @SerializedName("all")
    All,
    @SerializedName("none")
    None
}
