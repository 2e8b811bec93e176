package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.annotations.SerializedName;

/**
 * How a terms aggregation collects values: by ordinals or by value maps.
 */
public enum TermsAggregationExecutionHint {
    /**
     * The SerializedName values are the JSON strings Gson reads and writes; renaming a constant
     * does not change them.
     */
    @SerializedName("map")
    Map,

    @SerializedName("global_ordinals")
    GlobalOrdinals,

    @SerializedName("global_ordinals_hash")
    GlobalOrdinalsHash,

    @SerializedName("global_ordinals_low_cardinality")
    GlobalOrdinalsLowCardinality
}
