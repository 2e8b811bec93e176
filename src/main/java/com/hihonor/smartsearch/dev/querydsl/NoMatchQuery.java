/*
 * A query with no settings beyond those QueryBase carries, identified only by the NoMatch kind;
 * its Builder and of() follow the same pattern as the other query variants.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

public class NoMatchQuery extends QueryBase implements QueryVariant {
    private NoMatchQuery(Builder builder) {
        super(builder);
    }

    public static NoMatchQuery of(Function<Builder, ObjectBuilder<NoMatchQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.NoMatch;
    }

    @Override
    public int hashCode() {
        // Hashes only the superclass value, since this class adds no fields.
        return Objects.hash(super.hashCode());
    }

    public static class Builder extends QueryBase.AbstractBuilder<Builder> implements ObjectBuilder<NoMatchQuery> {
        @Override
        public NoMatchQuery build() {
            this.checkSingleUse();
            return new NoMatchQuery(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
