/*
 * Holds a required minimum and maximum of any type T, built once through its Builder; of() hands a
 * fresh Builder to a lambda and builds what it returns.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.function.Function;

/**
 * Minimum and maximum bounds of a histogram or date histogram aggregation.
 */
public class ExtendedBounds<T> {
    private final T max;

    private final T min;


    private ExtendedBounds(Builder<T> builder) {
        // Both bounds go through requireNonNull at construction, so both min and max must be set
        // on the builder before build.
        this.max = ApiTypeHelper.requireNonNull(builder.max, this, "max");
        this.min = ApiTypeHelper.requireNonNull(builder.min, this, "min");
    }

    public static <T> ExtendedBounds<T> of(Function<Builder<T>, ObjectBuilder<ExtendedBounds<T>>> fn) {
        return fn.apply(new Builder<T>()).build();
    }

    /**
     * API name: {@code max}
     */
    public final T max() {
        return this.max;
    }

    /**
     * API name: {@code min}
     */
    public final T min() {
        return this.min;
    }

    public static class Builder<T> extends WithJsonObjectBuilderBase<Builder<T>> implements ObjectBuilder<ExtendedBounds<T>> {
        private T max;

        private T min;

        /**
         * API name: {@code max}
         */
        public final Builder<T> max(T value) {
            // Setters overwrite, so only the last value given for max or min is kept.
            this.max = value;
            return this;
        }

        /**
         * API name: {@code min}
         */
        public final Builder<T> min(T value) {
            this.min = value;
            return this;
        }

        @Override
        public ExtendedBounds<T> build() {
            // checkSingleUse runs before construction, so each Builder is meant to yield one
            // ExtendedBounds.
            this.checkSingleUse();
            return new ExtendedBounds<T>(this);
        }

        @Override
        protected Builder<T> self() {
            return this;
        }
    }
}
