package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.annotations.SerializedName;

/**
 * How a terms aggregation collects values: by ordinals or by value maps.
 */
public enum TermsAggregationExecutionHint {
    @SerializedName("map")
    Map("map"),

    @SerializedName("global_ordinals")
    GlobalOrdinals("global_ordinals"),

    @SerializedName("global_ordinals_hash")
    GlobalOrdinalsHash("global_ordinals_hash"),

    @SerializedName("global_ordinals_low_cardinality")
    GlobalOrdinalsLowCardinality("global_ordinals_low_cardinality");

    private final String jsonValue;

    TermsAggregationExecutionHint(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public String jsonValue() {
        return this.jsonValue;
    }
}
