/*
 * Pairs each aggregation variant with the JSON key Aggregation writes it under, such as
 * "date_histogram" for DateHistogram.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum AggregationKind {
    DateHistogram("date_histogram"),
    Histogram("histogram"),
    Terms("terms"),
    TopHits("top_hits");

    private final String jsonValue;

    AggregationKind(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public String jsonValue() {
        return this.jsonValue;
    }
}
