/*
 * Holds a match-phrase-prefix query: analyzer settings come from AnalyzerQueryBase, and this class
 * adds maxExpansions, slop and zeroTermsQuery. The Builder collects values, and build checks
 * single use and hands the builder to the private constructor, which copies each field unchanged;
 * none of them gets a default, so any option not set stays null and its getter returns null.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

public class MatchPhrasePrefixQuery extends AnalyzerQueryBase implements QueryVariant {
    /**
     * Boxed so that an unset value stays null rather than 0, unlike the primitive slop in
     * MatchPhraseQuery.
     */
    private final Integer maxExpansions;
    private final Integer slop;
    private final ZeroTermsQuery zeroTermsQuery;

    /**
     * Gets the maxExpansions field.
     *
     * @return Integer
     */
    public Integer getMaxExpansions() {
        return maxExpansions;
    }

    /**
     * Gets the slop field.
     *
     * @return Integer
     */
    public Integer getSlop() {
        return slop;
    }

    /**
     * Gets the zeroTermsQuery field.
     *
     * @return ZeroTermsQuery
     */
    public ZeroTermsQuery getZeroTermsQuery() {
        return zeroTermsQuery;
    }

    private MatchPhrasePrefixQuery(Builder builder) {
        super(builder);
        this.maxExpansions = builder.maxExpansions;
        this.slop = builder.slop;
        this.zeroTermsQuery = builder.zeroTermsQuery;
    }

    /**
     * api type helper.
     *
     * @param fn function
     * @return MatchPhrasePrefix
     */
    public static MatchPhrasePrefixQuery of(
        Function<MatchPhrasePrefixQuery.Builder, ObjectBuilder<MatchPhrasePrefixQuery>> fn) {

        return fn.apply(new Builder()).build();

    }

    /**
     * kind of query.
     *
     * @return QueryKind
     */
    @Override
    public Query.Kind queryKind() {
        return Query.Kind.MatchPhrasePrefix;
    }

    /**
     * hash code.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // A null maxExpansions or zeroTermsQuery is mapped to 0; slop is passed unchanged, and
        // Objects.hash also accepts it when null.
        return Objects.hash(this.maxExpansions == null ? 0 : this.maxExpansions,
                this.slop, this.zeroTermsQuery == null ? 0 : this.zeroTermsQuery,
                super.hashCode());
    }

    /**
     * Each setter returns the same builder for chaining; calling a setter again replaces the
     * earlier value, and passing null clears it.
     */
    public static class Builder extends AnalyzerQueryBase.AbstractBuilder<Builder>
            implements ObjectBuilder<MatchPhrasePrefixQuery> {
        private Integer maxExpansions;
        private Integer slop;
        private ZeroTermsQuery zeroTermsQuery;

        /**
         * maxExpansions.
         *
         * @param maxExpansions maxExpansions
         * @return builder
         */
        public final Builder maxExpansions(Integer maxExpansions) {

            this.maxExpansions = maxExpansions;
            return this;
        }

        /**
         * slop.
         *
         * @param slop slop
         * @return builder
         */
        public final Builder slop(Integer slop) {

            this.slop = slop;
            return this;
        }

        /**
         * zerotermsquery.
         *
         * @param zeroTermsQuery zeroTermsQuery
         * @return builder
         */
        public final Builder zeroTermsQuery(ZeroTermsQuery zeroTermsQuery) {

            this.zeroTermsQuery = zeroTermsQuery;
            return this;
        }

        /**
         * build.
         *
         * @return MatchPhrasePrefixQuery
         */
        @Override
        public MatchPhrasePrefixQuery build() {

            // Refuses a second build from the same builder before the constructor copies its
            // fields.
            this.checkSingleUse();
            return new MatchPhrasePrefixQuery(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
