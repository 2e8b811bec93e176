package com.hihonor.smartsearch.dev.response.aggregate;

/**
 * An aggregation result that can be held by {@link Aggregate}.
 */
public interface AggregateVariant {
    /**
     * The kind under which the result is held.
     *
     * @return kind
     */
    Aggregate.Kind aggregateKind();

    /**
     * Wraps this result in an {@link Aggregate}.
     *
     * @return aggregate
     */
    default Aggregate toAggregate() {
        // Each call creates a new Aggregate around this result.
        return new Aggregate(this);
    }
}
