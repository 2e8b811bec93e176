package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.annotations.SerializedName;

/**
 * {@link RangeQuery}中的relation参数.
 */
public enum RangeRelation {

    /**
     * within.
     */
    @SerializedName("within")
    Within,

    /**
     * contains.
     */
    @SerializedName("contains")
    Contains,

    /**
     * intersects.
     */
    @SerializedName("intersects")
    Intersects

}
