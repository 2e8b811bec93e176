package com.hihonor.smartsearch.dev.querydsl.aggregation;

/**
 * An aggregation that can be held by {@link Aggregation}.
 */
public interface AggregationVariant {
    /**
     * The kind under which the aggregation is held.
     *
     * @return kind
     */
    AggregationKind aggregationKind();
}
