/*
 * Wraps one child Query as its filter and reports Query.Kind.ConstantScore. The nested Builder
 * collects the filter, either directly or through a lambda that builds a Query. build then hands
 * the builder to the private constructor, which passes the filter through
 * ApiTypeHelper.requireNonNull.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

/**
 * constant score query
 */
public class ConstantScoreQuery extends QueryBase implements QueryVariant {
    private final Query filter;

    public Query getFilter() {
        return this.filter;
    }

    private ConstantScoreQuery(Builder builder) {
        super(builder);
        // The filter is the only property sent through requireNonNull, with the name filter passed
        // so the helper can identify it.
        this.filter = ApiTypeHelper.requireNonNull(builder.filter, this, "filter");
    }

    public static ConstantScoreQuery of(Function<Builder, ObjectBuilder<ConstantScoreQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    public Query.Kind queryKind() {
        return Query.Kind.ConstantScore;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.filter == null ? 0 : this.filter, super.hashCode());
    }

    public static class Builder extends QueryBase.AbstractBuilder<Builder> implements ObjectBuilder<ConstantScoreQuery> {
        private Query filter;

        public final Builder filter(Query value) {
            this.filter = value;
            return this;
        }

        public final Builder filter(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            // Each call replaces the filter rather than adding to it, unlike the list setters in
            // BoolQuery.
            return this.filter(fn.apply(new Query.Builder()).build());
        }

        public ConstantScoreQuery build() {
            this.checkSingleUse();
            return new ConstantScoreQuery(this);
        }

        protected Builder self() {
            return this;
        }
    }
}
