package com.hihonor.smartsearch.dev.querydsl.sort;

import com.google.gson.annotations.SerializedName;

/**
 * sort Order
 */
public enum SortOrder {
    /**
     * asc order
     */
    @SerializedName("asc")
    ASC,

    /**
     * desc order
     */
    @SerializedName("desc")
    DESC
}
