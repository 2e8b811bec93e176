/*
 * Wraps a query-understanding result in the shared Response type. The base builder and constructor
 * handle the common response fields, and this class adds only the result.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * Query statement parsing response
 */
public class QueryUnderstandResponse extends Response {
    private static final long serialVersionUID = 0L;

    /**
     * Query statement parsing results
     */
    private final QueryUnderstandResult result;



    public QueryUnderstandResult getResult() {
        return result;
    }

    public QueryUnderstandResponse(Builder builder) {
        super(builder);
        // When the builder's result was never set, a result built from an untouched
        // QueryUnderstandResult.Builder is used instead of null.
        this.result = builder.result == null ? QueryUnderstandResult.of(resultBuilder -> resultBuilder)
                : builder.result;
    }

    public static QueryUnderstandResponse of(Function<Builder, ObjectBuilder<QueryUnderstandResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<QueryUnderstandResponse> {
        private QueryUnderstandResult result;

        public Builder result(QueryUnderstandResult result) {
            this.result = result;
            return this;
        }

        /**
         * Builds the result at once from a fresh builder and stores it through the plain setter,
         * which replaces any earlier result.
         */
        public Builder result(Function<QueryUnderstandResult.Builder, ObjectBuilder<QueryUnderstandResult>> f) {
            return result(f.apply(new QueryUnderstandResult.Builder()).build());
        }

        @Override
        public QueryUnderstandResponse build() {
            return new QueryUnderstandResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
