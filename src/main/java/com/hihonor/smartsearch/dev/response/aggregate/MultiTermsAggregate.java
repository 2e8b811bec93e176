package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * {@code multi_terms} aggregation aggregate response.
 *
 */
public class MultiTermsAggregate extends TermsAggregateBase<MultiTermsBucket> implements AggregateVariant {
    private static final long serialVersionUID = 0L;

    private MultiTermsAggregate(final Builder builder) {
        super(builder);
    }

    /**
     * Create another MultiTermsAggregate by builder.
     *
     * @param fn the specific builder to fill info.
     * @return MultiTermsAggregate object from builder.
     */
    public static MultiTermsAggregate of(final Function<Builder, ObjectBuilder<MultiTermsAggregate>> fn) {
        // The function receives a fresh builder and returns the one to build. Builders are
        // single-use, so each call yields a new, separate instance.
        return fn.apply(new MultiTermsAggregate.Builder()).build();
    }

    /**
     * Always MultiTerms, so code that dispatches on Aggregate.Kind reaches this class.
     */
    @Override
    public Aggregate.Kind aggregateKind() {
        return Aggregate.Kind.MultiTerms;
    }

    /**
     * Builder to fill fields.
     */
    public static class Builder extends TermsAggregateBase.AbstractBuilder<MultiTermsBucket, Builder>
            implements ObjectBuilder<MultiTermsAggregate> {

        @Override
        public MultiTermsAggregate build() {
            checkSingleUse();
            return new MultiTermsAggregate(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
