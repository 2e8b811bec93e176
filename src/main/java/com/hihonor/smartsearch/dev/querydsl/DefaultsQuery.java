/*
 * Pairs a list of field names with a FieldValue and reports Query.Kind.Defaults. The nested
 * Builder accepts the value either as a FieldValue or as a String converted by FieldValue.of.
 * build passes the builder to the private constructor, which sends the value through
 * ApiTypeHelper.requireNonNull.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * defaults query
 */
public class DefaultsQuery extends QueryBase implements QueryVariant {
    private final List<String> fields;
    private final FieldValue query;

    public List<String> getFields() {
        return this.fields;
    }

    public FieldValue getQuery() {
        return this.query;
    }

    private DefaultsQuery(Builder builder) {
        super(builder);
        // The fields list is stored as the same reference passed to the builder, without the
        // unmodifiable wrapping BoolQuery applies, so later changes to the caller's list show
        // through. It may also stay null.
        this.fields = builder.fields;
        this.query = ApiTypeHelper.requireNonNull(builder.query, this, "field");
    }

    public static DefaultsQuery of(Function<Builder, ObjectBuilder<DefaultsQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    public Query.Kind queryKind() {
        return Query.Kind.Defaults;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.fields == null ? 0 : this.fields, this.query == null ? 0 : this.query, super.hashCode());
    }

    public static class Builder extends QueryBase.AbstractBuilder<Builder> implements ObjectBuilder<DefaultsQuery> {
        private List<String> fields;
        private FieldValue query;

        public final Builder fields(List<String> fields) {
            // Replaces any earlier list rather than adding to it.
            this.fields = fields;
            return this;
        }

        public final Builder query(FieldValue query) {
            this.query = query;
            return this;
        }

        public final Builder query(String query) {
            // Both query overloads write the same field, so whichever runs last wins.
            this.query = FieldValue.of(query);
            return this;
        }

        public DefaultsQuery build() {
            this.checkSingleUse();
            return new DefaultsQuery(this);
        }

        protected Builder self() {
            return this;
        }
    }
}
