package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * {@code terms} aggregation aggregate response.
 *
 */
public class TermsAggregate extends TermsAggregateBase<TermsBucket> implements AggregateVariant {
    private static final long serialVersionUID = 0L;

    private TermsAggregate(final Builder builder) {
        super(builder);
    }

    /**
     * Create another TermsAggregate by builder.
     *
     * @param fn the specific builder to fill info.
     * @return TermsAggregate object from builder.
     */
    public static TermsAggregate of(final Function<Builder, ObjectBuilder<TermsAggregate>> fn) {
        // Each call builds from its own new builder, so the single-use check in build() never
        // trips here.
        return fn.apply(new TermsAggregate.Builder()).build();
    }

    /**
     * Always Terms. MultiTermsAggregate shares the base class but reports MultiTerms.
     */
    @Override
    public Aggregate.Kind aggregateKind() {
        return Aggregate.Kind.Terms;
    }

    /**
     * Builder to fill fields.
     */
    public static class Builder extends TermsAggregateBase.AbstractBuilder<TermsBucket, Builder>
            implements ObjectBuilder<TermsAggregate> {

        @Override
        public TermsAggregate build() {
            // A second build() on the same builder throws IllegalStateException.
            checkSingleUse();
            return new TermsAggregate(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
