/*
 * Write response for a deleted document; its Builder presets result to Result.Deleted when
 * constructed. build calls checkSingleUse and hands the builder to WriteResponseBase.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * document delete response
 */
public class DeleteResponse extends WriteResponseBase {

    private static final long serialVersionUID = 0L;

    /**
     * Accepts any WriteResponseBase builder, and all state, including result, is taken by the
     * parent constructor.
     */
    public DeleteResponse(WriteResponseBase.AbstractBuilder<?> builder) {
        super(builder);
    }

    public static DeleteResponse of(Function<Builder, ObjectBuilder<DeleteResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends WriteResponseBase.AbstractBuilder<Builder> implements
        ObjectBuilder<DeleteResponse> {

        /**
         * Sets required property {@code result} to {@code Deleted}.
         */
        public Builder() {
            result(Result.Deleted);
        }

        @Override
        public DeleteResponse build() {
            checkSingleUse();

            return new DeleteResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
