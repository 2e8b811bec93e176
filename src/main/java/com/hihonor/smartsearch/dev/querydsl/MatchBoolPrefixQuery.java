package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

/**
 * Analyzed match where the last term is treated as a prefix; all options are nullable and left
 * unset unless given.
 */
public class MatchBoolPrefixQuery extends AnalyzerQueryBase implements QueryVariant {
    private final String fuzziness;

    private final String fuzzyRewrite;

    /**
     * Boolean rather than boolean so unset can be told from false.
     */
    private final Boolean isFuzzyTranspositions;

    private final Integer maxExpansions;

    private final String minimumShouldMatch;

    private final Operator operator;

    private final Integer prefixLength;

    /**
     * Gets the fuzziness field.
     *
     * @return String
     */
    public String getFuzziness() {
        return fuzziness;
    }

    /**
     * Gets the fuzzyRewrite field.
     *
     * @return String
     */
    public String getFuzzyRewrite() {
        return fuzzyRewrite;
    }

    /**
     * Gets the maxExpansions field.
     *
     * @return Integer
     */
    public Integer getMaxExpansions() {
        return maxExpansions;
    }

    /**
     * Gets the minimumShouldMatch field.
     *
     * @return String
     */
    public String getMinimumShouldMatch() {
        return minimumShouldMatch;
    }

    /**
     * Gets the operator field
     *
     * @return Operator
     */
    public Operator getOperator() {
        return operator;
    }

    /**
     * Gets the prefixLength field.
     *
     * @return Integer
     */
    public Integer getPrefixLength() {
        return prefixLength;
    }

    private MatchBoolPrefixQuery(Builder builder) {
        super(builder);
        this.fuzziness = builder.fuzziness;
        this.fuzzyRewrite = builder.fuzzyRewrite;
        this.isFuzzyTranspositions = builder.isFuzzyTranspositions;
        this.maxExpansions = builder.maxExpansions;
        this.minimumShouldMatch = builder.minimumShouldMatch;
        this.operator = builder.operator;
        this.prefixLength = builder.prefixLength;
    }

    /**
     * api type helper.
     *
     * @param fn function
     * @return matchboolpreifxquery
     */
    public static MatchBoolPrefixQuery of(
        Function<MatchBoolPrefixQuery.Builder, ObjectBuilder<MatchBoolPrefixQuery>> fn) {

        return fn.apply(new Builder()).build();

    }

    /**
     * kind of query.
     *
     * @return QueryKind
     */
    @Override
    public Query.Kind queryKind() {
        return Query.Kind.MatchBoolPrefix;
    }

    /**
     * get isfuzzyTranspositions, true when unset.
     *
     * @return a boolean value
     */
    public boolean isFuzzyTranspositions() {
        // Unset is reported as true.
        return this.isFuzzyTranspositions == null ? true : this.isFuzzyTranspositions;
    }

    /**
     * get isFuzzyTranspositions.
     *
     * @return a boolean value
     */
    @Deprecated
    public boolean getIsFuzzyTranspositions() {
        // Same result as isFuzzyTranspositions(); kept for callers of the older name.
        return this.isFuzzyTranspositions();
    }

    /**
     * hash code.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // Each nullable field is mapped to 0 when unset before hashing.
        return Objects.hash(
            this.fuzziness == null ? 0 : this.fuzziness,
            this.fuzzyRewrite == null ? 0 : this.fuzzyRewrite,
            this.isFuzzyTranspositions == null ? 0 : this.isFuzzyTranspositions,
            this.maxExpansions == null ? 0 : this.maxExpansions,
            this.minimumShouldMatch == null ? 0 : this.minimumShouldMatch,
            this.operator == null ? 0 : this.operator,
            this.prefixLength == null ? 0 : this.prefixLength,
            super.hashCode());
    }

    public static class Builder extends AnalyzerQueryBase.AbstractBuilder<Builder>
            implements ObjectBuilder<MatchBoolPrefixQuery> {
        private String fuzziness;
        private String fuzzyRewrite;
        private Boolean isFuzzyTranspositions;
        private Integer maxExpansions;
        private String minimumShouldMatch;
        private Operator operator;
        private Integer prefixLength;

        /**
         * fuzziness.
         *
         * @param fuzziness fuzziness
         * @return Builder
         */
        public final Builder fuzziness(String fuzziness) {
            this.fuzziness = fuzziness;
            return this;
        }

        /**
         * fuzzyRewrite.
         *
         * @param fuzzyRewrite fuzzyReWrite
         * @return Builder
         */
        public final Builder fuzzyRewrite(String fuzzyRewrite) {
            this.fuzzyRewrite = fuzzyRewrite;
            return this;
        }

        /**
         * istranspositions.
         *
         * @param isFuzzyTranspositions isFuzzyTranspositions
         * @return Builder
         */
        public final Builder isFuzzyTranspositions(Boolean isFuzzyTranspositions) {
            this.isFuzzyTranspositions = isFuzzyTranspositions;
            return this;
        }

        /**
         * maxExpansions.
         *
         * @param maxExpansions maxExpansions
         * @return Builder
         */
        public final Builder maxExpansions(Integer maxExpansions) {
            this.maxExpansions = maxExpansions;
            return this;
        }

        /**
         * minimumShouldMatch.
         *
         * @param minimumShouldMatch minimumShouldMatch
         * @return Builder
         */
        public final Builder minimumShouldMatch(String minimumShouldMatch) {
            this.minimumShouldMatch = minimumShouldMatch;
            return this;
        }

        /**
         * prefixLength.
         *
         * @param prefixLength prefixLength
         * @return Builder
         */
        public final Builder prefixLength(Integer prefixLength) {
            this.prefixLength = prefixLength;
            return this;
        }

        /**
         * operator.
         *
         * @param operator operator
         * @return Builder
         */
        public final Builder operator(Operator operator) {
            this.operator = operator;
            return this;
        }

        /**
         * build().
         *
         * @return object
         */
        @Override
        public MatchBoolPrefixQuery build() {
            this.checkSingleUse();
            return new MatchBoolPrefixQuery(this);
        }

        /**
         * self.
         *
         * @return Builder
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
