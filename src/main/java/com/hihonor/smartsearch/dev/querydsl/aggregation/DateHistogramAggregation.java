/*
 * Describes a date histogram bucket aggregation as an immutable value. It is made through a nested
 * fluent builder that of creates, hands to a caller-supplied function, and then builds. The
 * constructor takes the shared bucket options through BucketAggregationBase, runs the field
 * through validation and a null check, and copies every other option unchanged, so anything left
 * unset stays null. The aggregation reports itself as AggregationKind.DateHistogram, and its
 * accessors return the stored values without defaults.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;
import java.util.function.Function;

/**
 * Date histogram bucket aggregation: date values of a field grouped by calendar interval. The
 * field is required.
 */
public class DateHistogramAggregation extends BucketAggregationBase implements AggregationVariant {
    private final String field;

    private final CalendarInterval calendarInterval;

    private final String format;

    private final Integer minDocCount;

    private final String missing;

    private final String timeZone;

    private final HistogramOrder order;

    /**
     * The bounds are typed as strings here, and so is missing, whereas HistogramAggregation uses
     * Double for both.
     */
    private final ExtendedBounds<String> extendedBounds;

    private final Boolean keyed;

    private DateHistogramAggregation(Builder builder) {
        // The inherited bucket options are read from the builder before this class's own fields.
        super(builder);
        // The raw builder value goes through ValidHelper.validField first. Its result, not the raw
        // value, is what requireNonNull checks under the label "agg field", before any other field
        // is copied.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validField(builder.field), this, "agg field");
        this.calendarInterval = builder.calendarInterval;
        this.format = builder.format;
        this.minDocCount = builder.minDocCount;
        this.missing = builder.missing;
        this.timeZone = builder.timeZone;
        this.order = builder.order;
        this.extendedBounds = builder.extendedBounds;
        this.keyed = builder.keyed;
    }

    /**
     * For example, of(b -> b.field("t").calendarInterval(i)) yields an aggregation on "t" with
     * interval i. Format, time zone, order, bounds and the other options are null.
     */
    public static DateHistogramAggregation of(Function<Builder, ObjectBuilder<DateHistogramAggregation>> fn) {
        return fn.apply(new Builder()).build();
    }

    @Override
    public AggregationKind aggregationKind() {
        return AggregationKind.DateHistogram;
    }

    public String field() {
        return field;
    }

    public CalendarInterval calendarInterval() {
        return calendarInterval;
    }

    public String format() {
        return format;
    }

    public Integer minDocCount() {
        return minDocCount;
    }

    public String missing() {
        return missing;
    }

    public String timeZone() {
        return timeZone;
    }

    public HistogramOrder order() {
        return order;
    }

    public ExtendedBounds<String> extendedBounds() {
        return extendedBounds;
    }

    public Boolean keyed() {
        return keyed;
    }

    @Override
    public int hashCode() {
        // All nine own fields are hashed along with super.hashCode(), so a change to an inherited
        // bucket option also changes the hash.
        return Objects.hash(field, calendarInterval, format, minDocCount, missing, timeZone, order, extendedBounds,
                keyed, super.hashCode());
    }

    /**
     * Builder for {@link DateHistogramAggregation}.
     */
    public static class Builder extends BucketAggregationBase.AbstractBuilder<Builder>
            implements ObjectBuilder<DateHistogramAggregation> {
        private String field;

        private CalendarInterval calendarInterval;

        private String format;

        private Integer minDocCount;

        private String missing;

        private String timeZone;

        private HistogramOrder order;

        private ExtendedBounds<String> extendedBounds;

        private Boolean keyed;

        /**
         * Setters only store the value; validation of the field waits until build.
         */
        public final Builder field(String value) {
            this.field = value;
            return this;
        }

        public final Builder calendarInterval(CalendarInterval value) {
            this.calendarInterval = value;
            return this;
        }

        public final Builder format(String value) {
            this.format = value;
            return this;
        }

        public final Builder minDocCount(Integer value) {
            this.minDocCount = value;
            return this;
        }

        public final Builder missing(String value) {
            this.missing = value;
            return this;
        }

        public final Builder timeZone(String value) {
            this.timeZone = value;
            return this;
        }

        public final Builder order(HistogramOrder value) {
            this.order = value;
            return this;
        }

        public final Builder extendedBounds(ExtendedBounds<String> value) {
            this.extendedBounds = value;
            return this;
        }

        public final Builder keyed(Boolean value) {
            this.keyed = value;
            return this;
        }

        @Override
        public DateHistogramAggregation build() {
            // The inherited single-use check runs first; the field check happens afterwards,
            // inside the constructor.
            this.checkSingleUse();
            return new DateHistogramAggregation(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
