/*
 * UpdateResponse is the write response for an update. It reuses every field and setter of
 * WriteResponseBase, and its Builder starts with the result already set to Result.Updated.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class UpdateResponse extends WriteResponseBase {

    private static final long serialVersionUID = 0;

    /**
     * Takes the builder's already-set values through the WriteResponseBase constructor. This class
     * adds no state of its own.
     */
    public UpdateResponse(AbstractBuilder<?> builder) {
        super(builder);
    }

    public static UpdateResponse of(Function<Builder, ObjectBuilder<UpdateResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<UpdateResponse> {

        /**
         * Presets the result so that a caller who never calls result() still gets Updated. A later
         * result(...) call replaces it.
         */
        public Builder() {
            this.result(Result.Updated);
        }

        public UpdateResponse build() {
            // Runs the inherited single-use check before the response object is created.
            this.checkSingleUse();
            return new UpdateResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
