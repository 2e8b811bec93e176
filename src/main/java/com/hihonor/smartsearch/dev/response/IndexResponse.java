/*
 * Write response with no fields or builder steps beyond those inherited from WriteResponseBase.
 * of() lets a caller configure a new Builder in a single function and returns the built result,
 * and the Builder only supplies build() and self().
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class IndexResponse
        extends WriteResponseBase {

    private static final long serialVersionUID = 0L;

    public IndexResponse(AbstractBuilder<?> builder) {
        super(builder);
    }

    public static IndexResponse of(Function<Builder, ObjectBuilder<IndexResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends WriteResponseBase.AbstractBuilder<Builder>
            implements
            ObjectBuilder<IndexResponse> {

        @Override
        public IndexResponse build() {
            this.checkSingleUse();
            return new IndexResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
