/*
 * Holds optional sort orders for a histogram's buckets by count and by key, assembled through a
 * single-use Builder or the of() lambda helper.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.function.Function;

/**
 * Order property of a histogram aggregation.
 */
public class HistogramOrder {

    private final SortOrder count;

    private final SortOrder key;

    /**
     * Unlike ExtendedBounds, neither field is checked, so either or both may be null when their
     * setters were never called.
     */
    private HistogramOrder(Builder builder) {
        this.count = builder.count;
        this.key = builder.key;
    }

    public static HistogramOrder of(Function<Builder, ObjectBuilder<HistogramOrder>> fn) {
        return fn.apply(new Builder()).build();
    }

    public final SortOrder count() {
        return this.count;
    }

    public final SortOrder key() {
        return this.key;
    }

    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<HistogramOrder> {

        private SortOrder count;

        private SortOrder key;

        public final Builder count(SortOrder value) {
            this.count = value;
            return this;
        }

        public final Builder key(SortOrder value) {
            this.key = value;
            return this;
        }

        @Override
        public HistogramOrder build() {
            // checkSingleUse runs before each HistogramOrder is created from the builder's current
            // count and key.
            this.checkSingleUse();
            return new HistogramOrder(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
