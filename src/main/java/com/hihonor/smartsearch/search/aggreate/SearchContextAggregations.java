/*
 * Holds the aggregator factories of one search, set once at construction and returned by
 * factories().
 */
package com.hihonor.smartsearch.search.aggreate;

/**
 * The aggregations of one search.
 */
public class SearchContextAggregations {
    private final AggregatorFactories factories;

    public SearchContextAggregations(AggregatorFactories factories) {
        this.factories = factories;
    }

    public AggregatorFactories factories() {
        return factories;
    }
}
