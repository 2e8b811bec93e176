/*
 * Holds the ordered factories of one aggregation level and creates one aggregator from each on
 * demand. The nested Builder collects named requests in insertion order and rejects a repeated
 * name. On build it turns each entry into a factory through AggregationBuilder with the given
 * parent; an empty builder yields the shared EMPTY instance. createTopLevelAggregators is
 * createSubAggregators with no parent aggregator.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.utils.SmartsearchException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Aggregators factories
 */
public class AggregatorFactories implements Iterable<AggregatorFactory> {
    /**
     * Shared by every level without children; its zero-length array makes aggregator creation
     * return an empty array.
     */
    public static final AggregatorFactories EMPTY = new AggregatorFactories(new AggregatorFactory[0]);
    private final AggregatorFactory[] factories;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fills a fresh builder through fn and builds whatever builder fn returns, which need not be
     * the one passed in.
     */
    public static AggregatorFactories build(Function<AggregatorFactories.Builder, AggregatorFactories.Builder> fn,
        AggregationContext context, AggregatorFactory parent)
        throws SmartsearchException {
        AggregatorFactories.Builder builder = fn.apply(new AggregatorFactories.Builder());
        return builder.build(context, parent);
    }

    private AggregatorFactories(AggregatorFactory[] factories) {
        this.factories = factories;
    }

    /**
     * Each call makes new aggregators, one per factory and in the same order, and each factory
     * also records what it created for its later reduce.
     */
    public Aggregator[] createSubAggregators(Aggregator parent) throws IOException {
        Aggregator[] aggregators = new Aggregator[countAggregators()];
        for (int i = 0; i < factories.length; ++i) {
            aggregators[i] = factories[i].create(parent);
        }
        return aggregators;
    }

    public Aggregator[] createTopLevelAggregators() throws IOException {
        return createSubAggregators(null);
    }

    public int countAggregators() {
        return factories.length;
    }

    @Override
    public Iterator<AggregatorFactory> iterator() {
        return Arrays.stream(factories).iterator();
    }

    /**
     * AggregatorFactories builder
     */
    public static class Builder extends ObjectBuilderBase<Builder> {
        /**
         * LinkedHashMap keeps request order, which fixes the order of the built factories and of
         * the aggregators created from them.
         */
        private final Map<String, Aggregation> aggregations = new LinkedHashMap<>();

        public Builder aggregators(Map<String, Aggregation> aggregators) {
            for (Map.Entry<String, Aggregation> entry : aggregators.entrySet()) {
                addAggregator(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder addAggregator(String key, Aggregation aggregation) {
            // A name already present throws instead of replacing the earlier aggregation; for
            // example, adding "a" twice fails on the second call.
            if (aggregations.containsKey(key)) {
                throw new IllegalArgumentException(
                    "Two sibling aggregations cannot have the same name: [" + key + "]");
            }
            aggregations.put(key, aggregation);
            return this;
        }

        public AggregatorFactories build(AggregationContext context, AggregatorFactory parent)
            throws SmartsearchException {
            if (aggregations.isEmpty()) {
                return AggregatorFactories.EMPTY;
            }
            AggregatorFactory[] aggFactories = new AggregatorFactory[aggregations.size()];
            int i = 0;
            // Factories are built in insertion order, and the first failing entry aborts the whole
            // build.
            for (Map.Entry<String, Aggregation> entry : aggregations.entrySet()) {
                aggFactories[i++] =
                    AggregationBuilder.build(entry.getKey(), entry.getValue(), context, parent);
            }
            return new AggregatorFactories(aggFactories);
        }

        public Map<String, Aggregation> getAggregatorFactories() {
            return ApiTypeHelper.unmodifiable(aggregations);
        }

        public int count() {
            return aggregations.size();
        }

        /**
         * Equality and hash depend only on the collected requests; map equality ignores insertion
         * order.
         */
        @Override
        public int hashCode() {
            return Objects.hash(aggregations);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Builder other = (Builder) obj;
            return Objects.equals(aggregations, other.aggregations);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
