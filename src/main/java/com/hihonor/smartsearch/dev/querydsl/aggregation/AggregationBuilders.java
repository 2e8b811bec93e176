/*
 * Static shortcuts returning a fresh builder for a terms or a histogram aggregation; the class
 * cannot be instantiated.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public class AggregationBuilders {

    private AggregationBuilders() {
    }

    public static TermsAggregation.Builder terms() {
        return new TermsAggregation.Builder();
    }

    public static HistogramAggregation.Builder histogram() {
        return new HistogramAggregation.Builder();
    }
}
