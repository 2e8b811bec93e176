/*
 * Holds an immutable full-text match query that is built through a nested fluent builder. of gives
 * a fresh Builder to a caller-supplied function; the function sets options and returns the
 * builder, and build copies both the base-class and match options into a query tagged Kind.Match.
 * Options left unset stay null and their getters return null. The transposition flag is the
 * exception: it reads as true when unset.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

/**
 * Analyzed full-text query: the text is split by the field's analyzer and the terms are joined by
 * the operator (And when unset). A non-empty fuzziness makes each term fuzzy.
 */
public class MatchQuery extends AnalyzerQueryBase implements QueryVariant {
    private final String fuzziness;

    private final Boolean isFuzzyTranspositions;

    private final Integer maxExpansions;

    private final Operator operator;

    private final Integer prefixLength;

    /**
     * super(builder) copies the inherited analyzer options first; only field values are taken, and
     * the builder itself is not kept.
     */
    private MatchQuery(Builder builder) {
        super(builder);
        this.fuzziness = builder.fuzziness;
        this.isFuzzyTranspositions = builder.isFuzzyTranspositions;
        this.maxExpansions = builder.maxExpansions;
        this.operator = builder.operator;
        this.prefixLength = builder.prefixLength;
    }

    /**
     * For example, of(b -> b.prefixLength(2)) yields a query whose prefixLength is 2 and whose
     * fuzziness, operator, maxExpansions and transposition flag are null.
     */
    public static MatchQuery of(Function<MatchQuery.Builder, ObjectBuilder<MatchQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Match;
    }

    public String getFuzziness() {
        return fuzziness;
    }

    public Integer getMaxExpansions() {
        return maxExpansions;
    }

    public Operator getOperator() {
        return operator;
    }

    public Integer getPrefixLength() {
        return prefixLength;
    }

    /**
     * A null flag counts as true, so this returns false only when the builder was given
     * Boolean.FALSE.
     */
    public boolean isFuzzyTranspositions() {
        return this.isFuzzyTranspositions == null || this.isFuzzyTranspositions;
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, so an unset maxExpansions hashes the same as 0.
        // super.hashCode() folds in the inherited options as well.
        return Objects.hash(
            this.fuzziness == null ? 0 : this.fuzziness,
            this.isFuzzyTranspositions == null ? 0 : this.isFuzzyTranspositions,
            this.maxExpansions == null ? 0 : this.maxExpansions,
            this.operator == null ? 0 : this.operator,
            this.prefixLength == null ? 0 : this.prefixLength,
            super.hashCode());
    }

    /**
     * Builder for {@link MatchQuery}.
     */
    public static class Builder extends AnalyzerQueryBase.AbstractBuilder<Builder>
            implements ObjectBuilder<MatchQuery> {
        private String fuzziness;
        private Boolean isFuzzyTranspositions;
        private Integer maxExpansions;
        private Operator operator;
        private Integer prefixLength;

        public final Builder fuzziness(String fuzziness) {
            this.fuzziness = fuzziness;
            return this;
        }

        public final Builder isFuzzyTranspositions(Boolean isFuzzyTranspositions) {
            this.isFuzzyTranspositions = isFuzzyTranspositions;
            return this;
        }

        public final Builder maxExpansions(Integer maxExpansions) {
            this.maxExpansions = maxExpansions;
            return this;
        }

        public final Builder operator(Operator operator) {
            this.operator = operator;
            return this;
        }

        public final Builder prefixLength(Integer prefixLength) {
            this.prefixLength = prefixLength;
            return this;
        }

        @Override
        public MatchQuery build() {
            // The single-use check inherited from the base builder runs before any value is copied
            // into the new query.
            this.checkSingleUse();
            return new MatchQuery(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
