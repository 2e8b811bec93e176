package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.utils.SmartsearchException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Aggregator factory
 *
 * @param <T> aggregator type
 */
public abstract class AggregatorFactory<T extends Aggregator> {
    protected final String name;
    protected final AggregationContext context;
    protected final Aggregation aggregation;
    protected final AggregatorFactory<?> parent;
    protected final AggregatorFactories factories;
    protected final Map<String, Object> metadata;
    /**
     * This holds every aggregator this factory has created, one per create call, so that all of
     * them are reduced together.
     */
    private final List<T> aggregators;

    public AggregatorFactory(String name, AggregationContext context, Aggregation aggregation,
        AggregatorFactory parent, AggregatorFactories.Builder subFactoriesBuilder, Map<String, Object> metadata)
        throws SmartsearchException {
        this.name = name;
        this.context = context;
        this.aggregation = aggregation;
        this.parent = parent;
        // Sub-factories are built inside this constructor with this as their parent, before
        // metadata and aggregators are assigned. A subclass's own fields are not yet set while
        // they build.
        this.factories = subFactoriesBuilder.build(context, this);
        this.metadata = metadata;
        this.aggregators = new ArrayList<>();
    }

    public String name() {
        return name;
    }

    /**
     * The method is final so that every created aggregator is tracked. Bypassing it would leave
     * aggregators out of reduce.
     */
    public final T create(Aggregator parent) throws IOException {
        T result = createInternal(parent, metadata);
        aggregators.add(result);
        return result;
    }

    public AggregatorFactory<?> parent() {
        return parent;
    }

    /**
     * postCollection runs on every aggregator before reduce. The list is not cleared, so a second
     * call repeats both steps on the same aggregators.
     */
    public Aggregate reduce() throws IOException {
        for (T aggregator : aggregators) {
            aggregator.postCollection();
        }
        return reduce(aggregators);
    }

    /**
     * Creates the aggregator
     * @param parent Parent aggregator if the created aggregator is to be a sub-aggregator
     * @param metadata The metadata associated with the aggregator
     * @return The created aggregator
     */
    protected abstract T createInternal(Aggregator parent, Map<String, Object> metadata) throws IOException;

    /**
     * Reduces the aggregators created by this factory into one aggregation result.
     *
     * @param aggregators aggregators
     * @return An aggregation result
     */
    protected abstract Aggregate reduce(List<T> aggregators) throws IOException;
}
