/*
 * Groups child Query objects into four clause lists (filter, must, mustNot, should) plus an
 * optional minimumShouldMatch number, and reports itself as Query.Kind.Bool. A caller fills the
 * nested Builder, either directly or through of(fn), and build hands that builder to the private
 * constructor, which passes each list through ApiTypeHelper.unmodifiable. Each clause has three
 * setters: a list form, a value-plus-varargs form, and a lambda form that builds one Query and
 * delegates to the varargs form.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * bool query
 */
public class BoolQuery extends QueryBase implements QueryVariant {
    private final List<Query> filter;
    private final Double minimumShouldMatch;
    private final List<Query> must;
    private final List<Query> mustNot;
    private final List<Query> should;

    public List<Query> getFilter() {
        return this.filter;
    }

    public Double getMinimumShouldMatch() {
        return this.minimumShouldMatch;
    }

    public List<Query> getMust() {
        return this.must;
    }

    public List<Query> getMustNot() {
        return this.mustNot;
    }

    public List<Query> getShould() {
        return this.should;
    }

    /**
     * Reads the builder's private fields directly. Every list goes through
     * ApiTypeHelper.unmodifiable, while minimumShouldMatch is copied as is, and no clause list is
     * checked for presence.
     */
    private BoolQuery(Builder builder) {
        super(builder);
        this.filter = ApiTypeHelper.unmodifiable(builder.filter);
        this.minimumShouldMatch = builder.minimumShouldMatch;
        this.must = ApiTypeHelper.unmodifiable(builder.must);
        this.mustNot = ApiTypeHelper.unmodifiable(builder.mustNot);
        this.should = ApiTypeHelper.unmodifiable(builder.should);
    }

    /**
     * Creates a fresh Builder, lets fn configure it and calls build on the ObjectBuilder that fn
     * returns. Builder itself implements ObjectBuilder<BoolQuery>, so a lambda such as b ->
     * b.must(q) works.
     */
    public static BoolQuery of(Function<Builder, ObjectBuilder<BoolQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    public Query.Kind queryKind() {
        return Query.Kind.Bool;
    }

    @Override
    public int hashCode() {
        // A null minimumShouldMatch is hashed as 0.0D and so collides with an explicit 0.0. Null
        // lists become Integer 0 before hashing, and the parent's hash comes last.
        return Objects.hash(this.filter == null ? 0 : this.filter, this.minimumShouldMatch == null ? 0.0D : this.minimumShouldMatch, this.must == null ? 0 : this.must, this.mustNot == null ? 0 : this.mustNot, this.should == null ? 0 : this.should, super.hashCode());
    }

    public static class Builder extends QueryBase.AbstractBuilder<Builder> implements ObjectBuilder<BoolQuery> {
        private List<Query> filter;
        private Double minimumShouldMatch;
        private List<Query> must;
        private List<Query> mustNot;
        private List<Query> should;

        public final Builder filter(List<Query> list) {
            // The current list is passed in and the result stored back, so each call works on what
            // earlier calls to any filter overload left.
            this.filter = listAddAll(this.filter, list);
            return this;
        }

        public final Builder filter(Query value, Query... values) {
            this.filter = listAdd(this.filter, value, values);
            return this;
        }

        public final Builder filter(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            // Builds one Query from a fresh Query.Builder and routes it through the varargs
            // overload with no extra values. The must, mustNot and should lambda setters repeat
            // this pattern.
            return this.filter(fn.apply(new Query.Builder()).build());
        }

        public final Builder minimumShouldMatch(Double value) {
            this.minimumShouldMatch = value;
            return this;
        }

        public final Builder must(List<Query> list) {
            this.must = listAddAll(this.must, list);
            return this;
        }

        public final Builder must(Query value, Query... values) {
            this.must = listAdd(this.must, value, values);
            return this;
        }

        public final Builder must(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            return this.must(fn.apply(new Query.Builder()).build());
        }

        public final Builder mustNot(List<Query> list) {
            this.mustNot = listAddAll(this.mustNot, list);
            return this;
        }

        public final Builder mustNot(Query value, Query... values) {
            this.mustNot = listAdd(this.mustNot, value, values);
            return this;
        }

        public final Builder mustNot(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            return this.mustNot(fn.apply(new Query.Builder()).build());
        }

        public final Builder should(List<Query> list) {
            this.should = listAddAll(this.should, list);
            return this;
        }

        public final Builder should(Query value, Query... values) {
            this.should = listAdd(this.should, value, values);
            return this;
        }

        public final Builder should(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            return this.should(fn.apply(new Query.Builder()).build());
        }

        public BoolQuery build() {
            this.checkSingleUse();
            return new BoolQuery(this);
        }

        protected Builder self() {
            return this;
        }
    }
}
