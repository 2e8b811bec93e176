package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;

import java.io.IOException;

/**
 * Collects the documents of one aggregation and builds its result.
 */
public abstract class Aggregator extends BucketCollector {
    /**
     * Builds the results of the given owning buckets.
     *
     * @param owningBucketOrdinals bucket ordinals of the parent
     * @return one result per ordinal
     * @throws IOException io exception
     */
    public abstract Aggregate[] buildAggregations(long[] owningBucketOrdinals) throws IOException;

    /**
     * The result when nothing was collected.
     *
     * @return empty result
     */
    public abstract Aggregate buildEmptyAggregation();
}
