/*
 * Response carrying a document count. The Builder extends the search-response builder base and
 * stores total. build passes the builder to the constructor, which hands it to the Response parent
 * and then copies total.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * Response of count
 */
public class CountResponse extends Response {

    public static CountResponse of(Function<Builder, ObjectBuilder<CountResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    private static final long serialVersionUID = 0L;

    private final long total;

    public CountResponse(Builder builder) {
        super(builder);

        this.total = builder.total;
    }

    /**
     * API name: {@code total}
     */
    public long total() {
        return this.total;
    }

    public static class Builder extends SearchResponseBody.AbstractBuilder<Builder> implements
        ObjectBuilder<CountResponse> {

        /**
         * Stays 0 if total is never set, so a built response then reports a count of 0.
         */
        private long total;

        /**
         * Required - API name: {@code total}
         */
        @Override
        public Builder total(long value) {
            this.total = value;
            return self();
        }

        @Override
        public CountResponse build() {
            return new CountResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
