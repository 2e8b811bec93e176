/*
 * Represents a single-value term query: the value to match and an optional case-insensitivity
 * flag, plus the shared fields QueryBaseOriginal takes through super(builder). TermQuery.of passes
 * a fresh Builder to a function and builds the result, and queryKind() reports Query.Kind.Term so
 * callers can tell this variant apart from the others.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

public class TermQuery extends QueryBaseOriginal implements QueryVariant {

    private final FieldValue value;

    public FieldValue getValue() {
        return value;
    }

    /**
     * Nullable: the builder leaves it null unless caseInsensitive(...) is called, so
     * isCaseInsensitive() can return null.
     */
    private final Boolean isCaseInsensitive;

    private TermQuery(Builder builder) {
        super(builder);
        this.value = builder.value;
        this.isCaseInsensitive = builder.isCaseInsensitive;
    }

    public static TermQuery of(Function<TermQuery.Builder, ObjectBuilder<TermQuery>> fn) {
        return fn.apply(new TermQuery.Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Term;
    }

    public Boolean isCaseInsensitive() {
        return this.isCaseInsensitive;
    }

    /**
     * @see #isCaseInsensitive()
     */
    @Deprecated
    public Boolean getIsCaseInsensitive() {
        return isCaseInsensitive();
    }

    /**
     * Combines the flag and the value, each replaced by 0 when null, with the base class hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
            this.isCaseInsensitive == null ? 0 : this.isCaseInsensitive,
            this.value == null ? 0 : this.value,
            super.hashCode());
    }

    /**
     * Builder for {@link TermQuery}.
     */
    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<TermQuery> {

        private FieldValue value;

        private Boolean isCaseInsensitive;

        public final Builder value(FieldValue value) {
            this.value = value;
            return this;
        }

        public final Builder value(
            Function<FieldValue.Builder, ObjectBuilder<FieldValue>> fn) {
            return this.value(fn.apply(new FieldValue.Builder()).build());
        }

        /**
         * The String, long, double and boolean overloads each wrap the argument with
         * FieldValue.of, and each call replaces any value set before it.
         */
        public final Builder value(String value) {
            this.value = FieldValue.of(value);
            return this;
        }

        public final Builder value(long value) {
            this.value = FieldValue.of(value);
            return this;
        }

        public final Builder value(double value) {
            this.value = FieldValue.of(value);
            return this;
        }

        public final Builder value(boolean value) {
            this.value = FieldValue.of(value);
            return this;
        }

        public final Builder caseInsensitive(Boolean value) {
            this.isCaseInsensitive = value;
            return this;
        }

        @Override
        public TermQuery build() {
            this.checkSingleUse();
            return new TermQuery(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
