/*
 * Describes a numeric histogram bucket aggregation as an immutable value built through a nested
 * fluent builder, which of creates, hands to a caller-supplied function and then builds. The
 * constructor takes the shared bucket options through BucketAggregationBase, validates and
 * null-checks the field, and copies interval, offset, minimum doc count, missing value, order,
 * bounds, format and the keyed flag as given. Unset options stay null. The aggregation reports
 * AggregationKind.Histogram, and the accessors return the stored values without defaults.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;
import java.util.function.Function;

/**
 * Histogram bucket aggregation: numeric values of a field grouped into buckets of a fixed
 * interval. The field is required.
 */
public class HistogramAggregation extends BucketAggregationBase implements AggregationVariant {
    private final String field;

    private final Double interval;

    private final Double offset;

    private final Integer minDocCount;

    /**
     * The missing value is numeric here, where DateHistogramAggregation takes a string.
     */
    private final Double missing;

    private final HistogramOrder order;

    private final ExtendedBounds<Double> extendedBounds;

    private final String format;

    private final Boolean keyed;

    private HistogramAggregation(Builder builder) {
        super(builder);
        // The field is checked by ValidHelper.validField first. Its result is then checked by
        // requireNonNull under the label "agg field"; the remaining options are copied without
        // checks.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validField(builder.field), this, "agg field");
        this.interval = builder.interval;
        this.offset = builder.offset;
        this.minDocCount = builder.minDocCount;
        this.missing = builder.missing;
        this.order = builder.order;
        this.extendedBounds = builder.extendedBounds;
        this.format = builder.format;
        this.keyed = builder.keyed;
    }

    /**
     * For example, of(b -> b.field("price").interval(10.0)) yields an aggregation on "price" with
     * interval 10.0, while offset, missing, bounds and the other options are null.
     */
    public static HistogramAggregation of(Function<Builder, ObjectBuilder<HistogramAggregation>> fn) {
        return fn.apply(new Builder()).build();
    }

    @Override
    public AggregationKind aggregationKind() {
        return AggregationKind.Histogram;
    }

    public String field() {
        return field;
    }

    public Double interval() {
        return interval;
    }

    public Double offset() {
        return offset;
    }

    public Integer minDocCount() {
        return minDocCount;
    }

    public Double missing() {
        return missing;
    }

    public HistogramOrder order() {
        return order;
    }

    public ExtendedBounds<Double> extendedBounds() {
        return extendedBounds;
    }

    public String format() {
        return format;
    }

    public Boolean keyed() {
        return keyed;
    }

    @Override
    public int hashCode() {
        // The hash covers all nine own fields plus super.hashCode(), so the inherited bucket
        // options count too.
        return Objects.hash(field, interval, offset, minDocCount, missing, order, extendedBounds, format, keyed,
                super.hashCode());
    }

    /**
     * Builder for {@link HistogramAggregation}.
     */
    public static class Builder extends BucketAggregationBase.AbstractBuilder<Builder>
            implements ObjectBuilder<HistogramAggregation> {
        private String field;

        private Double interval;

        private Double offset;

        private Integer minDocCount;

        private Double missing;

        private HistogramOrder order;

        private ExtendedBounds<Double> extendedBounds;

        private String format;

        private Boolean keyed;

        public final Builder field(String value) {
            this.field = value;
            return this;
        }

        /**
         * Stored as given; no check on null, zero or sign happens in this builder.
         */
        public final Builder interval(Double value) {
            this.interval = value;
            return this;
        }

        public final Builder offset(Double value) {
            this.offset = value;
            return this;
        }

        public final Builder minDocCount(Integer value) {
            this.minDocCount = value;
            return this;
        }

        public final Builder missing(Double value) {
            this.missing = value;
            return this;
        }

        public final Builder order(HistogramOrder value) {
            this.order = value;
            return this;
        }

        /**
         * Builds a HistogramOrder from a fresh HistogramOrder.Builder configured by fn, then
         * delegates to order(value). Both overloads therefore set the same field, and the last
         * call wins.
         */
        public final Builder order(Function<HistogramOrder.Builder, ObjectBuilder<HistogramOrder>> fn) {
            return this.order(fn.apply(new HistogramOrder.Builder()).build());
        }

        public final Builder extendedBounds(ExtendedBounds<Double> value) {
            this.extendedBounds = value;
            return this;
        }

        public final Builder format(String value) {
            this.format = value;
            return this;
        }

        public final Builder keyed(Boolean value) {
            this.keyed = value;
            return this;
        }

        @Override
        public HistogramAggregation build() {
            // The single-use check runs before the constructor, which is where the field is
            // validated.
            this.checkSingleUse();
            return new HistogramAggregation(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
