/*
 * Defines the query variant that matches all documents: it adds no fields of its own, so all of
 * its state comes from QueryBase through the shared builder. Instances come from of, which runs
 * the caller's function on a fresh Builder and then calls build, and queryKind tags the result as
 * MatchAll for Query.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

public class MatchAllQuery extends QueryBase implements QueryVariant {
    private MatchAllQuery(Builder builder) {
        super(builder);
    }

    /**
     * api type helper.
     * @param fn function
     * @return       matchallquery
     */
    public static MatchAllQuery of(Function<Builder, ObjectBuilder<MatchAllQuery>> fn) {

        return fn.apply(new Builder()).build();

    }

    /**
     * kind of query.
     *
     * @return QueryKind
     */
    @Override
    public Query.Kind queryKind() {
        return Query.Kind.MatchAll;
    }

    /**
     * hash code.
     *
     * @return hashcode
     */

    @Override
    public int hashCode() {
        // Only the base state counts, wrapped once more by Objects.hash.
        return Objects.hash(super.hashCode());
    }


    public static class Builder extends QueryBase.AbstractBuilder<Builder>
            implements ObjectBuilder<MatchAllQuery> {

        /**
         * build().
         * @return object
         */
        @Override
        public MatchAllQuery build() {

            this.checkSingleUse();
            return new MatchAllQuery(this);
        }

        /**
         * self.
         * @return builder
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
