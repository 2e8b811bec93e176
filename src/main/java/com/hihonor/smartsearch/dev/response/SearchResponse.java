/*
 * Concrete search result that adds nothing to SearchResponseBody. Its Builder only supplies
 * build() and self(), so every hit, total and aggregation setter comes from
 * SearchResponseBody.AbstractBuilder, and of() applies a configuring function to a new Builder
 * before building.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class SearchResponse
        extends SearchResponseBody {

    private static final long serialVersionUID = 0L;

    public SearchResponse(Builder builder) {
        super(builder);
    }

    public static SearchResponse of(Function<Builder, ObjectBuilder<SearchResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder
            extends AbstractBuilder<Builder>
            implements
            ObjectBuilder<SearchResponse> {

        @Override
        public SearchResponse build() {
            this.checkSingleUse();
            return new SearchResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
