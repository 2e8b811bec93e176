/*
 * Holds a match-phrase query: analyzer settings come from AnalyzerQueryBase, and this class adds a
 * slop and a zeroTermsQuery option. Values are staged in the Builder and copied unchanged by the
 * private constructor when build runs, and queryKind tags the result as MatchPhrase.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

public class MatchPhraseQuery extends AnalyzerQueryBase implements QueryVariant {
    /**
     * Primitive, so it always has a value: a builder whose slop was never set gives 0.
     */
    private final int slop;
    private final ZeroTermsQuery zeroTermsQuery;

    /**
     * Gets the slop field.
     *
     * @return int
     */
    public int getSlop() {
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

    private MatchPhraseQuery(Builder builder) {
        super(builder);
        this.slop = builder.slop;
        this.zeroTermsQuery = builder.zeroTermsQuery;
    }

    /**
     * api type helper.
     *
     * @param fn function
     * @return matchphrasequery
     */
    public static MatchPhraseQuery of(Function<MatchPhraseQuery.Builder, ObjectBuilder<MatchPhraseQuery>> fn) {

        return fn.apply(new Builder()).build();

    }

    /**
     * kind of query.
     *
     * @return QueryKind
     */
    @Override
    public Query.Kind queryKind() {
        return Query.Kind.MatchPhrase;
    }


    /**
     * hash code.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // Objects.hash boxes slop; a null zeroTermsQuery is hashed as 0.
        return Objects.hash(this.slop, this.zeroTermsQuery == null ? 0 : this.zeroTermsQuery,
                super.hashCode());
    }

    public static class Builder extends AnalyzerQueryBase.AbstractBuilder<Builder>
            implements ObjectBuilder<MatchPhraseQuery> {
        /**
         * Starts at 0, so a built query always has a slop even if slop(int) was never called.
         */
        private int slop = 0;

        private ZeroTermsQuery zeroTermsQuery;

        /**
         * slop.
         *
         * @param slop slop
         * @return builder
         */
        public final Builder slop(int slop) {

            this.slop = slop;
            return this;
        }

        /**
         * zeroTermsQuery.
         *
         * @param zeroTermsQuery zeroTermsQuery
         * @return builder
         */
        public final Builder zeroTermsQuery(ZeroTermsQuery zeroTermsQuery) {

            this.zeroTermsQuery = zeroTermsQuery;
            return this;
        }

        /**
         * build().
         *
         * @return object
         */
        @Override
        public MatchPhraseQuery build() {

            // Stops a second build from one builder before the fields are copied.
            this.checkSingleUse();
            return new MatchPhraseQuery(this);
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
