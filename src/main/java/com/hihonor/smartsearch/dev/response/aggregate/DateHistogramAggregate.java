/*
 * DateHistogramAggregate is the date-histogram variant of Aggregate. Its buckets are
 * DateHistogramBucket items held by MultiBucketAggregateBase, and it reports Kind.DateHistogram so
 * that Aggregate can tag it when it is wrapped directly.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class DateHistogramAggregate extends MultiBucketAggregateBase<DateHistogramBucket>
        implements AggregateVariant {

    private static final long serialVersionUID = 0L;

    /**
     * Private, so instances come only from Builder.build() or of(...). The base constructor
     * requires the buckets.
     */
    private DateHistogramAggregate(DateHistogramAggregate.Builder builder) {
        super(builder);
    }

    public static DateHistogramAggregate of(
            Function<DateHistogramAggregate.Builder, ObjectBuilder<DateHistogramAggregate>> fn) {
        return fn.apply(new DateHistogramAggregate.Builder()).build();
    }

    @Override
    public Aggregate.Kind aggregateKind() {
        return Aggregate.Kind.DateHistogram;
    }

    public static class Builder extends AbstractBuilder<DateHistogramBucket, Builder>
            implements ObjectBuilder<DateHistogramAggregate> {

        /**
         * Builds after the single-use check. The buckets must already be set, or the base
         * constructor's requireNonNull check fails.
         */
        public DateHistogramAggregate build() {
            this.checkSingleUse();
            return new DateHistogramAggregate(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
