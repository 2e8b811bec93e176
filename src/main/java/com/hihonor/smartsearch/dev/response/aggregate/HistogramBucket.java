/*
 * HistogramBucket is one numeric-histogram bucket. It adds a required double key and an optional
 * text form of the key to the doc count and sub-aggregations from MultiBucketBase.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class HistogramBucket extends MultiBucketBase {

    private static final long serialVersionUID = 0L;

    private final String keyAsString;
    /**
     * Stored as a primitive, so a built bucket always has a numeric key.
     */
    private final double key;

    private HistogramBucket(Builder builder) {
        super(builder);
        this.keyAsString = builder.keyAsString;
        // The builder's boxed key is checked for null and then unboxed into the double field.
        // Leaving the key unset fails this check.
        this.key = ApiTypeHelper.requireNonNull(builder.key, this, "key");
    }

    public static HistogramBucket of(
            Function<HistogramBucket.Builder, ObjectBuilder<HistogramBucket>> fn) {
        return fn.apply(new HistogramBucket.Builder()).build();
    }

    public final String keyAsString() {
        return this.keyAsString;
    }

    public final double key() {
        return this.key;
    }

    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<HistogramBucket> {

        private String keyAsString;
        /**
         * Boxed so that null can mean never set. A key of 0.0 is a real value, not a missing one.
         */
        private Double key;

        public final Builder keyAsString(String value) {
            this.keyAsString = value;
            return this;
        }

        /**
         * Autoboxes the primitive argument, so once this has been called the key can no longer be
         * null.
         */
        public final Builder key(double value) {
            this.key = value;
            return this;
        }

        public HistogramBucket build() {
            this.checkSingleUse();
            return new HistogramBucket(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
