/*
 * Intermediate base for bucket aggregations that adds no state; its hashCode wraps the parent's in
 * Objects.hash, so a parent hash of 5 becomes 31 + 5 = 36.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import java.util.Objects;

public abstract class BucketAggregationBase extends AggregationBase {

    protected BucketAggregationBase(BucketAggregationBase.AbstractBuilder<?> builder) {
        super(builder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode());
    }

    protected abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>> extends AggregationBase.AbstractBuilder<BuilderT> {
    }

}
