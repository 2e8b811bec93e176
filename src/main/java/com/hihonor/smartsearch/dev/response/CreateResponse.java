/*
 * Write response for a created document. Its Builder presets result to Result.Created when
 * constructed, and build calls checkSingleUse before passing the builder to WriteResponseBase.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * document create response
 */
public class CreateResponse extends WriteResponseBase {

    private static final long serialVersionUID = 0L;

    /**
     * Takes any WriteResponseBase builder, not only this class's Builder, and leaves every field
     * to the parent constructor.
     */
    public CreateResponse(WriteResponseBase.AbstractBuilder<?> builder) {
        super(builder);
    }

    public static CreateResponse of(Function<Builder, ObjectBuilder<CreateResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends WriteResponseBase.AbstractBuilder<Builder> implements
        ObjectBuilder<CreateResponse> {

        /**
         * Sets required property {@code result} to {@code Created}.
         */
        public Builder() {
            result(Result.Created);
        }

        @Override
        public CreateResponse build() {
            checkSingleUse();

            return new CreateResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
