/*
 * Describes a prefix match with a value, an optional rewrite string and a case-insensitivity flag,
 * and reports itself as the Prefix kind. It is built through its Builder or of(), extends
 * QueryBaseOriginal rather than QueryBase, and its constructor copies the builder fields without
 * checks.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

public class PrefixQuery extends QueryBaseOriginal implements QueryVariant {
    private final String rewrite;

    private final String value;

    /**
     * Kept nullable so that an unset flag can be told apart from false; both accessors below read
     * null as false.
     */
    private final Boolean isCaseInsensitive;

    public String getRewrite() {
        return rewrite;
    }

    public String getValue() {
        return value;
    }

    private PrefixQuery(Builder builder) {
        super(builder);
        this.rewrite = builder.rewrite;
        this.value = builder.value;

        this.isCaseInsensitive = builder.isCaseInsensitive;
    }

    public static PrefixQuery of(Function<Builder, ObjectBuilder<PrefixQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Prefix;
    }

    public boolean isCaseInsensitive() {
        return this.isCaseInsensitive != null && this.isCaseInsensitive;
    }

    /**
     * Bean-style alias that returns the same defaulted primitive, so it never yields null even
     * though the field can be null.
     */
    public boolean getIsCaseInsensitive() {
        return isCaseInsensitive();
    }

    @Override
    public int hashCode() {
        // Nulls become 0 before hashing, and the superclass hash is included last, so two queries
        // that differ only in inherited settings can hash differently.
        return Objects.hash(this.isCaseInsensitive == null ? 0 : this.isCaseInsensitive,
            this.rewrite == null ? 0 : this.rewrite,
            this.value == null ? 0 : this.value, super.hashCode());
    }

    public static class Builder extends QueryBaseOriginal.AbstractBuilder<Builder> implements
        ObjectBuilder<PrefixQuery> {
        private String rewrite;
        private String value;

        private Boolean isCaseInsensitive;

        public final Builder rewrite(String rewrite) {
            this.rewrite = rewrite;
            return this;
        }

        public final Builder value(String value) {
            this.value = value;
            return this;
        }

        public final Builder isCaseInsensitive(Boolean isCaseInsensitive) {
            this.isCaseInsensitive = isCaseInsensitive;
            return this;
        }

        @Override
        public PrefixQuery build() {
            this.checkSingleUse();
            return new PrefixQuery(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
