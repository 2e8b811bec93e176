package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

/**
 * Fuzzy match on a single value; defaults are a prefix length of 2 and 50 max expansions when
 * unset.
 */
public class FuzzyQuery extends QueryBaseEx implements QueryVariant {
    private final String fuzziness;
    /**
     * Kept as a Boolean so "unset" stays distinct from false; the getter reports unset as true.
     */
    private final Boolean isTranspositions;
    private final int maxExpansions;
    private final int prefixLength;
    private final String rewrite;
    private final FieldValue value;

    /**
     * Gets the maxExpansions field.
     *
     * @return int
     */
    public int getMaxExpansions() {
        return maxExpansions;
    }

    /**
     * Gets the prefixLength field.
     *
     * @return int
     */
    public int getPrefixLength() {
        return prefixLength;
    }

    /**
     * Gets the rewrite field.
     *
     * @return String
     */
    public String getRewrite() {
        return rewrite;
    }

    /**
     * Gets the fuzziness field.
     *
     * @return String
     */
    public String getFuzziness() {
        return fuzziness;
    }

    /**
     * Gets the value field.
     *
     * @return FieldValue
     */
    public FieldValue getValue() {
        return value;
    }

    private FuzzyQuery(Builder builder) {
        super(builder);
        this.maxExpansions = builder.maxExpansions;
        this.prefixLength = builder.prefixLength;
        this.rewrite = builder.rewrite;
        this.isTranspositions = builder.isTranspositions;
        this.fuzziness = builder.fuzziness;
        this.value = builder.value;
    }

    /**
     * api type helper.
     *
     * @param fn function
     * @return FuzzyQuery
     */
    public static FuzzyQuery of(Function<FuzzyQuery.Builder, ObjectBuilder<FuzzyQuery>> fn) {

        return fn.apply(new FuzzyQuery.Builder()).build();

    }

    /**
     * kind of query.
     *
     * @return QueryKind
     */
    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Fuzzy;
    }

    /**
     * getter method, true when unset.
     *
     * @return a boolean value
     */

    public boolean isTranspositions() {
        // Unset means true.
        return this.isTranspositions == null ? true : this.isTranspositions;
    }

    /**
     * hash code.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        return Objects.hash(
            this.fuzziness == null ? 0 : this.fuzziness,
            this.isTranspositions,
            this.maxExpansions,
            this.prefixLength,
            this.rewrite == null ? 0 : this.rewrite,
            this.value == null ? 0 : this.value,
            super.hashCode()
        );
    }

    public static class Builder extends QueryBaseEx.AbstractBuilder<Builder>
        implements ObjectBuilder<FuzzyQuery> {
        /**
         * Primitive fields start at their defaults, so a built query can never report these as
         * unset.
         */
        private int maxExpansions = Builder.DEFUALT_MAX_EXPANSIONS;
        private int prefixLength = 2;
        private String rewrite;
        private String fuzziness;
        private FieldValue value;
        private Boolean isTranspositions;

        /**
         * maxExpansions.
         *
         * @param maxExpansions maxExpansions
         * @return builder
         */
        public final Builder maxExpansions(int maxExpansions) {

            this.maxExpansions = maxExpansions;
            return this;
        }

        /**
         * prefixLength.
         *
         * @param prefixLength prefixLength
         * @return builder
         */
        public final Builder prefixLength(int prefixLength) {

            this.prefixLength = prefixLength;
            return this;
        }

        /**
         * rewrite.
         *
         * @param rewrite a String value
         * @return builder
         */
        public final Builder rewrite(String rewrite) {

            this.rewrite = rewrite;
            return this;
        }

        /**
         * istranspositions.
         *
         * @param isTranspositions isTranspositions
         * @return builder
         */
        public final Builder isTranspositions(Boolean isTranspositions) {

            this.isTranspositions = isTranspositions;
            return this;
        }

        /**
         * fuzziness.
         *
         * @param fuzziness a String value
         * @return builder
         */
        public final Builder fuzziness(String fuzziness) {

            this.fuzziness = fuzziness;
            return this;
        }

        /**
         * favuale.
         *
         * @param value value
         * @return builder
         */
        public final Builder value(FieldValue value) {

            this.value = value;
            return this;
        }

        /**
         * favalue.
         *
         * @param fn function
         * @return builder
         */
        public final Builder value(Function<FieldValue.Builder, ObjectBuilder<FieldValue>>
                fn) {

            // The function's result is built at once; the builder passed to it cannot be reused.
            return this.value(fn.apply(new FieldValue.Builder()).build());
        }

        /**
         * favalue_string.
         *
         * @param v favalue_string
         * @return builder
         */
        public final Builder value(String v) {
            // A null string fails inside FieldValue.of; set no value instead.
            this.value = FieldValue.of(v);
            return this;
        }

        /**
         * favalue_long.
         *
         * @param v favalue_long
         * @return builder
         */
        public final Builder value(long v) {

            this.value = FieldValue.of(v);
            return this;
        }

        /**
         * favalue_double.
         *
         * @param v favalue_double
         * @return builder
         */
        public final Builder value(double v) {

            this.value = FieldValue.of(v);
            return this;
        }

        /**
         * favalue_boolean.
         *
         * @param v favalue_boolean
         * @return builder
         */
        public final Builder value(boolean v) {

            this.value = FieldValue.of(v);
            return this;
        }

        /**
         * build().
         *
         * @return object
         */
        @Override
        public FuzzyQuery build() {

            this.checkSingleUse();
            return new FuzzyQuery(this);
        }

        /**
         * self.
         *
         * @return builder
         */
        @Override
        protected Builder self() {
            return this;
        }

        private static final int DEFUALT_MAX_EXPANSIONS = 50;
    }
}
