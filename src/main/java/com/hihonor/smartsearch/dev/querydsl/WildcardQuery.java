/*
 * Represents a wildcard query made of four optional settings, a case-insensitivity flag, a rewrite
 * string, a value and a wildcard string, on top of the base fields QueryBaseOriginal receives
 * through super(builder). WildcardQuery.of runs a function over a fresh Builder and builds it, and
 * queryKind() reports Query.Kind.Wildcard. Value and wildcard are separate fields with separate
 * setters, and the builder stores each string as given.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

/**
 * Representation of WildcardQuery
 */
public class WildcardQuery extends QueryBaseOriginal implements QueryVariant {

    /**
     * Nullable; stays null unless caseInsensitive(...) is called, and isCaseInsensitive() returns
     * it unchanged.
     */
    private final Boolean isCaseInsensitive;

    private final String rewrite;

    private final String value;

    private final String wildcard;

    public String getRewrite() {
        return rewrite;
    }

    public String getValue() {
        return value;
    }

    public String getWildcard() {
        return wildcard;
    }

    private WildcardQuery(WildcardQuery.Builder builder) {
        super(builder);

        this.isCaseInsensitive = builder.isCaseInsensitive;
        this.rewrite = builder.rewrite;
        this.value = builder.value;
        this.wildcard = builder.wildcard;
    }

    public static WildcardQuery of(Function<WildcardQuery.Builder, ObjectBuilder<WildcardQuery>> fn) {
        return fn.apply(new WildcardQuery.Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Wildcard;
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
     * Hashes all four settings, null ones as 0, together with the base class hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
            this.isCaseInsensitive == null ? 0 : this.isCaseInsensitive,
            this.rewrite == null ? 0 : this.rewrite,
            this.value == null ? 0 : this.value,
            this.wildcard == null ? 0 : this.wildcard,
            super.hashCode());
    }

    /**
     * Builder for {@link WildcardQuery}.
     */
    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<WildcardQuery> {
        private Boolean isCaseInsensitive;

        private String rewrite;

        private String value;

        private String wildcard;

        /**
         * Each setter overwrites its field, so only the last call before build() counts.
         */
        public final Builder caseInsensitive(Boolean value) {
            this.isCaseInsensitive = value;
            return this;
        }

        public final Builder rewrite(String value) {
            this.rewrite = value;
            return this;
        }

        public final Builder value(String value) {
            this.value = value;
            return this;
        }

        public final Builder wildcard(String value) {
            this.wildcard = value;
            return this;
        }

        @Override
        public WildcardQuery build() {
            this.checkSingleUse();
            return new WildcardQuery(this);
        }

        @Override
        protected WildcardQuery.Builder self() {
            return this;
        }
    }
}
