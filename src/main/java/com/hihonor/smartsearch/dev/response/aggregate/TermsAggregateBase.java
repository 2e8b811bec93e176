package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

/**
 * Base type of {@code terms}, {@code multi_terms} aggregation aggregate response.
 *
 */
public abstract class TermsAggregateBase<TBucket> extends MultiBucketAggregateBase<TBucket> {
    private static final long serialVersionUID = 0L;

    /**
     * Optional, and null when the builder never set it.
     */
    private final Long docCountErrorUpperBound;

    /**
     * Not final, unlike every other field here: setSumOtherDocCount may change it after
     * construction.
     */
    private long sumOtherDocCount;

    public void setSumOtherDocCount(final long sumOtherDocCount) {
        this.sumOtherDocCount = sumOtherDocCount;
    }

    protected TermsAggregateBase(final AbstractBuilder<TBucket, ?> builder) {
        super(builder);

        this.docCountErrorUpperBound = builder.docCountErrorUpperBound;
        // The builder holds a boxed Long that is null until sumOtherDocCount(long) is called. This
        // is where a missing value is caught.
        this.sumOtherDocCount = ApiTypeHelper.requireNonNull(builder.sumOtherDocCount, this, "sumOtherDocCount");
    }

    /**
     * Get upper bound of document count.
     * @return container for upper bound of document count.
     */
    public final Long docCountErrorUpperBound() {
        return this.docCountErrorUpperBound;
    }

    /**
     * Get the sum of other documents.
     * @return the sum of other documents.
     */
    public final long sumOtherDocCount() {
        return this.sumOtherDocCount;
    }

    /**
     * Base builder.
     *
     * @param <TBucket> bucket type.
     * @param <BuilderT> BuilderT type extend from AbstractBuilder.
     */
    public abstract static class AbstractBuilder<TBucket, BuilderT extends AbstractBuilder<TBucket, BuilderT>>
            extends MultiBucketAggregateBase.AbstractBuilder<TBucket, BuilderT> {
        private Long docCountErrorUpperBound;

        /**
         * Boxed so that "never set" (null) differs from an explicit 0.
         */
        private Long sumOtherDocCount;

        protected AbstractBuilder() {
        }

        /**
         * Set upper bound of document count.
         *
         * @param val container for a number of document.
         * @return BuilderT type of builder.
         */
        public final BuilderT docCountErrorUpperBound(final Long val) {
            this.docCountErrorUpperBound = val;
            return self();
        }

        /**
         * Set the sum of other documents.
         *
         * @param val the sum of other documents.
         * @return BuilderT type of builder.
         */
        public final BuilderT sumOtherDocCount(final long val) {
            this.sumOtherDocCount = val;
            return self();
        }
    }
}
