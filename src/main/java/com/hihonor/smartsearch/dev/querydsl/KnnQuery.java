package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * Vector nearest-neighbour query on a field, with an optional score floor and an optional filter
 * query.
 */
public class KnnQuery extends FieldQueryBase implements QueryVariant {
    private final List<Float> queryVector;

    private final int numCandidates;

    private final Float minScore;

    private final Query queryFilter;

    /**
     * Gets the numCandidates field.
     *
     * @return int
     */
    public int getNumCandidates() {
        return numCandidates;
    }

    /**
     * Gets the minScore field.
     *
     * @return Float
     */
    public Float getMinScore() {
        return minScore;
    }

    /**
     * Gets the queryVector field.
     *
     * @return List<Float>
     */
    public List<Float> getQueryVector() {
        return queryVector;
    }

    /**
     * Gets the queryfilter field.
     *
     * @return Query
     */
    public Query getQueryFilter() {
        return queryFilter;
    }

    private KnnQuery(Builder builder) {
        super(builder);
        // When the builder never sets numCandidates, 10 is used.
        this.numCandidates = builder.numCandidates == null ? 10 : builder.numCandidates;
        this.queryVector = builder.queryVector;
        this.minScore = builder.minScore;
        this.queryFilter = builder.queryFilter;
    }


    /**
     * api type helper.
     *
     * @param fn function
     * @return KnnQuery
     */
    public static KnnQuery of(Function<KnnQuery.Builder, ObjectBuilder<KnnQuery>> fn) {

        return fn.apply(new KnnQuery.Builder()).build();

    }

    /**
     * kind of query.
     *
     * @return QueryKind
     */
    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Knn;
    }


    /**
     * hash code.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // minScore and queryFilter are left out of the hash.
        return Objects.hash(numCandidates,
            this.queryVector == null ? 0 : this.queryVector, super.hashCode());
    }

    public static class Builder extends FieldQueryBase.AbstractBuilder<Builder>
        implements ObjectBuilder<KnnQuery> {
        private Integer numCandidates;
        /**
         * This field is public, so callers can set it directly as well as through minScore().
         */
        public Float minScore;
        private List<Float> queryVector;
        private Query queryFilter;

        /**
         * numCandidates.
         *
         * @param numCandidates 参与检索的候选向量个数
         * @return builder
         */
        public final Builder numCandidates(int numCandidates) {
            this.numCandidates = numCandidates;
            return this;
        }

        /**
         * minScore .
         *
         * @param minScore minScore
         * @return builder
         */
        public final Builder minScore(float minScore) {
            this.minScore = minScore;
            return this;
        }

        /**
         * queryFilter
         *
         * @param queryFilter queryFilter
         * @return builder
         */
        public final Builder queryFilter(Query queryFilter) {
            this.queryFilter = queryFilter;
            return this;
        }

        /**
         * queryFilter.
         *
         * @param fn function
         * @return builder
         */
        public final Builder queryFilter(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            return this.queryFilter(fn.apply(new Query.Builder()).build());
        }

        /**
         * queryVector.
         *
         * @param list list
         * @return builder
         */
        public final Builder queryVector(List<Float> list) {
            // Appends to any vector already set rather than replacing it, so repeated calls
            // concatenate.
            this.queryVector = this.listAddAll(this.queryVector, list);
            return this;
        }

        /**
         * queryVector.
         *
         * @param value1 value1
         * @param value0 value0
         * @return builder
         */
        public final Builder queryVector(Float value1, Float... value0) {
            // Also appends; the first element is separate so at least one value must be given.
            this.queryVector = this.listAdd(this.queryVector, value1, value0);
            return this;
        }

        /**
         * build().
         *
         * @return object
         */
        @Override
        public KnnQuery build() {

            this.checkSingleUse();
            return new KnnQuery(this);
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
    }
}
