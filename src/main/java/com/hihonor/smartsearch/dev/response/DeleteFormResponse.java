/*
 * Response to deleting a form, adding the affected index name to the inherited Response data. The
 * Builder collects index, build calls checkSingleUse, and the constructor passes the builder to
 * the parent before copying index.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

/**
 * delete Form Response
 */
public class DeleteFormResponse extends Response {

    private static final long serialVersionUID = 0L;

    private final String index;

    /**
     * The index name.
     */
    public String getIndex() {
        return index;
    }

    public DeleteFormResponse(Builder builder) {
        super(builder);

        this.index = builder.index;
    }

    public static DeleteFormResponse of(Function<Builder, ObjectBuilder<DeleteFormResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<DeleteFormResponse> {

        /**
         * Left null when index is never called, and getIndex then returns null.
         */
        private String index;

        @Override
        public DeleteFormResponse build() {
            checkSingleUse();

            return new DeleteFormResponse(this);
        }

        public Builder index(String value) {
            this.index = value;

            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
