/*
 * Write response with no fields of its own beyond WriteResponseBase, created through the nested
 * Builder or through of().
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class MigrateResponse
        extends WriteResponseBase {

    private static final long serialVersionUID = 0L;

    public MigrateResponse(AbstractBuilder<?> builder) {
        super(builder);
    }

    public static MigrateResponse of(Function<Builder, ObjectBuilder<MigrateResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends WriteResponseBase.AbstractBuilder<Builder>
            implements
            ObjectBuilder<MigrateResponse> {

        /**
         * Presets the result to Result.Migrated as soon as the builder exists, so a built response
         * carries that result even if the caller never sets one.
         */
        public Builder() {
            this.result(Result.Migrated);
        }

        @Override
        public MigrateResponse build() {
            this.checkSingleUse();
            return new MigrateResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
