/*
 * Runs aggregations in two steps around the query. preProcess registers, under this class's key, a
 * supplier that creates the top-level aggregators, wraps them into one collector and calls
 * preCollection. execute then has each factory reduce the aggregators it recorded into a result
 * keyed by name. It stores the results on the query result and clears both the request and the
 * registered supplier, so it must run after collection.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.search.SearchContext;
import com.hihonor.smartsearch.utils.TimeExceededException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.index.ExitableDirectoryReader;

/**
 * Aggregation phase
 */
public class AggregationPhase {
    public static void preProcess(SearchContext context) {
        if (context.aggregations() == null) {
            return;
        }
        // Creation is deferred until the supplier is called; an IOException is rethrown unchecked
        // because Supplier cannot declare it.
        Supplier<QueryCollector> collectorSupplier = () -> {
            try {
                BucketCollector collector = MultiBucketCollector.wrap(true,
                    Arrays.asList(context.aggregations().factories().createTopLevelAggregators()));
                collector.preCollection();
                return collector;
            } catch (IOException e) {
                throw new AggregationInitializationException("Could not initialize aggregators", e);
            }
        };
        context.queryCollectors().put(AggregationPhase.class, collectorSupplier);
    }

    public static void execute(SearchContext context) {
        if (context.aggregations() == null) {
            context.queryResult().aggregations(null);
            return;
        }
        // Results already on the query result are kept, so this call does not recompute them.
        if (context.queryResult().hasAggs()) {
            return;
        }
        Map<String, Aggregate> aggregations = new HashMap<>();
        for (AggregatorFactory aggregatorFactory : context.aggregations().factories()) {
            try {
                // The deadline is checked before each reduce, and a reader-level exit is reported
                // as the same timeout.
                context.throwIfTimeout();
                aggregations.put(aggregatorFactory.name(), aggregatorFactory.reduce());
            } catch (TimeExceededException | ExitableDirectoryReader.ExitingReaderException e) {
                throw new TimeExceededException("AggregationPhase", e);
            } catch (IOException e) {
                throw new AggregationExecutionException(
                    "Failed to build aggregation [" + aggregatorFactory.name() + "]", e);
            }
        }
        context.queryResult().aggregations(aggregations);
        context.aggregations(null);
        context.queryCollectors().remove(AggregationPhase.class);
    }
}
