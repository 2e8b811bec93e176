/*
 * Wraps an inner Query for a nested field, with an optional score mode, and reports itself as the
 * Nested kind. It is built through its Builder, either directly or via of(); the private
 * constructor checks the inner query and leaves scoreMode null when it is not given.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

public class NestedQuery extends FieldQueryBase implements QueryVariant {
    private final Query query;
    private final ScoreMode scoreMode;

    public Query getQuery() {
        return this.query;
    }

    public ScoreMode getScoreMode() {
        return scoreMode;
    }

    private NestedQuery(Builder builder) {
        super(builder);
        // query goes through ApiTypeHelper.requireNonNull with its property name, whereas
        // scoreMode is copied unchecked.
        this.query = ApiTypeHelper.requireNonNull(builder.query, this, "query");
        this.scoreMode = builder.scoreMode;

    }

    public static NestedQuery of(Function<Builder, ObjectBuilder<NestedQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Nested;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.query == null ? 0 : this.query, super.hashCode());
    }

    public static class Builder extends FieldQueryBase.AbstractBuilder<Builder> implements ObjectBuilder<NestedQuery> {
        private Query query;
        private ScoreMode scoreMode;

        public final Builder query(Query query) {
            this.query = query;
            return this;
        }

        /**
         * Builds the inner query in place from a fresh Query.Builder and then stores it through
         * the overload above, so query(q -> ...) sets the same field as query(prebuilt).
         */
        public final Builder query(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            return this.query(fn.apply(new Query.Builder()).build());
        }

        public final Builder scoreMode(ScoreMode scoreMode) {
            this.scoreMode = scoreMode;
            return this;
        }

        @Override
        public NestedQuery build() {
            this.checkSingleUse();
            return new NestedQuery(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
