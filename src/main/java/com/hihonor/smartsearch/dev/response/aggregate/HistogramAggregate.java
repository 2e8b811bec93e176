/*
 * HistogramAggregate is the numeric-histogram variant of Aggregate. It stores its HistogramBucket
 * items through MultiBucketAggregateBase and reports Kind.Histogram so that Aggregate can tag it
 * when it is wrapped directly.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class HistogramAggregate extends MultiBucketAggregateBase<HistogramBucket>
        implements AggregateVariant {

    private static final long serialVersionUID = 0L;

    /**
     * Private, so instances come only from Builder.build() or of(...). The buckets are required by
     * the base constructor.
     */
    private HistogramAggregate(HistogramAggregate.Builder builder) {
        super(builder);
    }

    public static HistogramAggregate of(
            Function<HistogramAggregate.Builder, ObjectBuilder<HistogramAggregate>> fn) {
        return fn.apply(new HistogramAggregate.Builder()).build();
    }

    @Override
    public Aggregate.Kind aggregateKind() {
        return Aggregate.Kind.Histogram;
    }

    public static class Builder extends AbstractBuilder<HistogramBucket, Builder>
            implements ObjectBuilder<HistogramAggregate> {

        /**
         * Builds after the single-use check. If buckets were never set, the base constructor's
         * requireNonNull check fails.
         */
        public HistogramAggregate build() {
            this.checkSingleUse();
            return new HistogramAggregate(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
