/*
 * Holds an index name, a version and a Result stored as informCode, plus the Response status
 * fields. Values are gathered on the nested Builder, whose setters return this directly, and are
 * copied once in the constructor. of() applies a configuring function to a new Builder and builds
 * it.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class SetFormResponse
        extends Response {

    private static final long serialVersionUID = 0L;

    private final String index;
    private final int version;
    private final Result informCode;

    public String getIndex() {
        return index;
    }

    public int getVersion() {
        return version;
    }

    public Result getInformCode() {
        return informCode;
    }

    public SetFormResponse(Builder builder) {
        super(builder);
        this.index = builder.index;
        this.version = builder.version;
        this.informCode = builder.informCode;
    }

    public static SetFormResponse of(Function<Builder, ObjectBuilder<SetFormResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder
            extends AbstractBuilder<Builder>
            implements
            ObjectBuilder<SetFormResponse> {
        private String index;
        private int version;
        private Result informCode;

        @Override
        public SetFormResponse build() {
            this.checkSingleUse();
            return new SetFormResponse(this);
        }

        public Builder index(String index) {
            this.index = index;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        /**
         * Stores the Result under informCode; no default is set, so it stays null unless this is
         * called.
         */
        public Builder informCode(Result result) {
            this.informCode = result;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
