/*
 * Holds two required long values, partition and numPartitions, built by a fluent Builder. of(fn)
 * applies the caller's function to a fresh Builder and builds the result, and build() runs the
 * base single-use check before constructing.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.function.Function;

public class TermsPartition {

    private final long numPartitions;

    private final long partition;

    /**
     * Both values go through ApiTypeHelper.requireNonNull before being unboxed into the primitive
     * fields, so an unset builder value reaches that check as null rather than becoming 0.
     */
    private TermsPartition(Builder builder) {
        this.numPartitions = ApiTypeHelper.requireNonNull(builder.numPartitions, this, "numPartitions");
        this.partition = ApiTypeHelper.requireNonNull(builder.partition, this, "partition");
    }

    public static TermsPartition of(Function<TermsPartition.Builder, ObjectBuilder<TermsPartition>> fn) {
        return fn.apply(new TermsPartition.Builder()).build();
    }

    /**
     * Required.
     */
    public final long numPartitions() {
        return this.numPartitions;
    }

    /**
     * Required.
     */
    public final long partition() {
        return this.partition;
    }

    public static class Builder extends WithJsonObjectBuilderBase<TermsPartition.Builder>
            implements ObjectBuilder<TermsPartition> {
        /**
         * Boxed Long, so never calling numPartitions leaves null, which the constructor's check
         * can tell apart from an explicit 0; partition below works the same way.
         */
        private Long numPartitions;

        private Long partition;

        /**
         * Required.
         */
        public final TermsPartition.Builder numPartitions(long value) {
            this.numPartitions = value;
            return this;
        }

        /**
         * Required.
         */
        public final TermsPartition.Builder partition(long value) {
            this.partition = value;
            return this;
        }

        /**
         * Builds a {@link TermsPartition}.
         */
        public TermsPartition build() {
            // The base class check runs before the constructor is reached.
            checkSingleUse();

            return new TermsPartition(this);
        }

        @Override
        protected TermsPartition.Builder self() {
            return this;
        }
    }
}
