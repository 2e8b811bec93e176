/*
 * Bundles the settings of a request: target index names, a default Operator, a minimum score, a
 * post filter, a timeout, a name, and the query given as a Query or as a raw query string. The
 * nested Builder gathers them, directly or through of(fn), and build passes the builder to the
 * private constructor. Unlike the query types, it extends no query base class. query and
 * queryString stay mutable through setters, while the other fields are fixed at construction.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * count request
 */
public class CountRequest implements JsonSerializable {
    private final String name;
    private final Operator defaultOperator;
    private final List<String> index;
    private final Float minScore;
    private final Query postFilter;
    /**
     * These two are not final, so setQueryString and setQuery can replace them after build. Both
     * feed hashCode, so changing them while the request sits in a hash-based collection changes
     * its hash there.
     */
    private String queryString;
    private Query query;
    private final Integer timeout;

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setQuery(Query query) {
        this.query = query;
    }


    private CountRequest(Builder builder) {
        this.defaultOperator = builder.defaultOperator;
        // Index names go through ApiTypeHelper.unmodifiable, while the single Query references are
        // stored as given.
        this.index = ApiTypeHelper.unmodifiable(builder.index);
        this.minScore = builder.minScore;
        this.postFilter = builder.postFilter;
        this.queryString = builder.queryString;
        this.query = builder.query;
        this.timeout = builder.timeout;
        this.name = builder.name;
    }

    public static CountRequest of(Function<Builder, ObjectBuilder<CountRequest>> fn) {
        return fn.apply(new Builder()).build();
    }


    public final String name() {
        return this.name;
    }

    public final Operator defaultOperator() {
        return this.defaultOperator;
    }

    public final List<String> index() {
        return this.index;
    }

    public final Float minScore() {
        return this.minScore;
    }

    public final Query postFilter() {
        return this.postFilter;
    }


    public final String queryString() {
        return this.queryString;
    }

    public final Query query() {
        return this.query;
    }

    public final Integer timeout() {
        return this.timeout;
    }

    @Override
    public int hashCode() {
        // name is left out, so two requests that differ only in name hash alike. A null minScore
        // is hashed as 0.0F and matches an explicit 0.0F.
        return Objects.hash(this.defaultOperator == null ? 0 : this.defaultOperator, this.index == null ? 0 : this.index, this.minScore == null ? 0.0F : this.minScore, this.postFilter == null ? 0 : this.postFilter, this.query == null ? 0 : this.query, this.queryString == null ? 0 : this.queryString, this.timeout == null ? 0 : this.timeout);
    }

    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<CountRequest> {
        private String name;
        private Operator defaultOperator;
        private List<String> index;
        private Float minScore;
        private Query postFilter;
        private String queryString;
        private Query query;
        private Integer timeout;
        private Map<String, Aggregation> aggs;

        public final Builder name(String value) {
            this.name = value;
            return this;
        }

        public final Builder defaultOperator(Operator value) {
            this.defaultOperator = value;
            return this;
        }

        public final Builder index(List<String> list) {
            // Passes the list collected so far and keeps the result, so each call builds on what
            // earlier index calls of either form left.
            this.index = listAddAll(this.index, list);
            return this;
        }

        public final Builder index(String value, String... values) {
            this.index = listAdd(this.index, value, values);
            return this;
        }

        public final Builder minScore(Float value) {
            this.minScore = value;
            return this;
        }

        public final Builder postFilter(Query value) {
            this.postFilter = value;
            return this;
        }

        public final Builder postFilter(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            // Builds a Query from a new Query.Builder and stores it, replacing any earlier post
            // filter.
            return this.postFilter(fn.apply(new Query.Builder()).build());
        }

        /**
         * queryString and query are separate fields: setting one does not clear the other, and
         * both are copied into the request.
         */
        public final Builder queryString(String value) {
            this.queryString = value;
            return this;
        }

        public final Builder query(Query value) {
            this.query = value;
            return this;
        }

        public final Builder query(Function<Query.Builder, ObjectBuilder<Query>> fn) {
            return this.query(fn.apply(new Query.Builder()).build());
        }

        public final Builder timeout(Integer value) {
            this.timeout = value;
            return this;
        }

        public CountRequest build() {
            this.checkSingleUse();
            return new CountRequest(this);
        }

        protected Builder self() {
            return this;
        }
    }
}
