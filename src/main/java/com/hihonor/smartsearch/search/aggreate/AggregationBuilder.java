/*
 * Turns one parsed aggregation request into its factory, choosing the factory class by the
 * request's kind. Nested aggregations are loaded into a sub-builder first, and the factory
 * constructor builds them with the new factory as their parent, so the recursion runs through this
 * method again. Only the terms kind is handled; any other kind fails initialization.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Builder of {@link AggregatorFactory}
 */
public abstract class AggregationBuilder {
    public static AggregatorFactory build(String name, Aggregation aggregation, AggregationContext context,
        AggregatorFactory parent)
        throws AggregationInitializationException {
        AggregatorFactories.Builder subAggregation = new AggregatorFactories.Builder();
        subAggregation.aggregators(aggregation.aggregations());
        switch (aggregation.kind()) {
            case Terms:
                // Each meta entry's value is read through get(), so the factory receives the
                // unwrapped objects under the same keys.
                Map<String, Object> metadata = aggregation.terms()
                    .meta()
                    .entrySet()
                    .stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get()));
                return new StringTermAggregatorFactory(name, context, aggregation, parent, subAggregation, metadata);
            default:
                throw new AggregationInitializationException(" not support agg: " + aggregation.kind());
        }
    }
}
