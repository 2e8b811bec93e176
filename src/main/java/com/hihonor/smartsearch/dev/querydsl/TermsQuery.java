/*
 * Represents a query that matches a field against a list of values, with a case-insensitivity flag
 * and the shared base fields set through super(builder). The builder collects values across calls,
 * build() passes them to the private constructor, and queryKind() reports Query.Kind.Terms.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class TermsQuery extends QueryBaseOriginal implements QueryVariant {

    private final List<FieldValue> terms;

    public List<FieldValue> getTerms() {
        return terms;
    }

    private final Boolean isCaseInsensitive;

    private TermsQuery(TermsQuery.Builder builder) {
        super(builder);
        this.terms = ApiTypeHelper.unmodifiable(builder.terms);
        this.isCaseInsensitive = builder.isCaseInsensitive;
    }

    public static TermsQuery of(Function<TermsQuery.Builder, ObjectBuilder<TermsQuery>> fn) {
        return fn.apply(new TermsQuery.Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Terms;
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
     * Combines the flag and the term list, each replaced by 0 when null, with the base class hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
            this.isCaseInsensitive == null ? 0 : this.isCaseInsensitive,
            this.terms == null ? 0 : this.terms,
            super.hashCode());
    }

    /**
     * Builder for {@link TermsQuery}.
     */
    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<TermsQuery> {
        private List<FieldValue> terms;

        /**
         * Starts as false, unlike TermQuery's builder, so isCaseInsensitive() returns false rather
         * than null when caseInsensitive(...) was never called.
         */
        private Boolean isCaseInsensitive = false;

        /**
         * The list already held is handed to listAddAll, so this call and the varargs overload
         * both build on what earlier calls set.
         */
        public final TermsQuery.Builder terms(List<FieldValue> list) {
            this.terms = listAddAll(this.terms, list);
            return this;
        }

        public final TermsQuery.Builder terms(
            FieldValue value, FieldValue... values) {
            this.terms = listAdd(this.terms, value, values);
            return this;
        }

        public final TermsQuery.Builder caseInsensitive(boolean value) {
            this.isCaseInsensitive = value;
            return this;
        }

        @Override
        public TermsQuery build() {
            this.checkSingleUse();
            return new TermsQuery(this);
        }

        @Override
        protected TermsQuery.Builder self() {
            return this;
        }
    }
}
