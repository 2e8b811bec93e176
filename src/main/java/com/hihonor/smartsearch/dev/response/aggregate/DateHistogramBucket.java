/*
 * DateHistogramBucket is one bucket of a date histogram. It adds a required Duration key and an
 * optional text form of the key to the doc count and sub-aggregations that MultiBucketBase already
 * holds.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.time.Duration;
import java.util.function.Function;

public class DateHistogramBucket extends MultiBucketBase {

    private static final long serialVersionUID = 0L;

    /**
     * Optional display form of the key. It is copied as given and may be null.
     */
    private final String keyAsString;
    private final Duration key;

    private DateHistogramBucket(Builder builder) {
        super(builder);
        this.keyAsString = builder.keyAsString;
        // The key is required. A builder that never called key(...) fails this check, while the
        // doc count is checked by the base constructor.
        this.key = ApiTypeHelper.requireNonNull(builder.key, this, "key");
    }

    public static DateHistogramBucket of(
            Function<DateHistogramBucket.Builder, ObjectBuilder<DateHistogramBucket>> fn) {
        return fn.apply(new DateHistogramBucket.Builder()).build();
    }

    public final String keyAsString() {
        return this.keyAsString;
    }

    public final Duration key() {
        return this.key;
    }

    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<DateHistogramBucket> {

        private String keyAsString;
        private Duration key;

        /**
         * Declared final, returning this and not self(). Subclasses cannot override it.
         */
        public final Builder keyAsString(String value) {
            this.keyAsString = value;
            return this;
        }

        public final Builder key(Duration value) {
            this.key = value;
            return this;
        }

        /**
         * Both key and docCount must be set before this is called, because the constructor checks
         * the key here and the base constructor checks the doc count.
         */
        public DateHistogramBucket build() {
            this.checkSingleUse();
            return new DateHistogramBucket(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
