/*
 * Wraps a list of FormResponse results together with the common Response status fields. It is
 * built only through the nested Builder or the of() shortcut, which applies a configuring function
 * to a new Builder.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.function.Function;

public class GetFormsResponse
        extends Response {

    private static final long serialVersionUID = 0L;

    private final List<FormResponse> formResponse;

    public List<FormResponse> getFormResponse() {
        return formResponse;
    }

    public GetFormsResponse(Builder builder) {
        super(builder);
        // The list is taken from the builder as it is, with no wrapper applied, so it is the same
        // object the builder ended up holding.
        this.formResponse = builder.formResponse;
    }

    public static GetFormsResponse of(Function<Builder, ObjectBuilder<GetFormsResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public List<FormResponse> formResponse() {
        return this.formResponse;
    }

    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<GetFormsResponse> {
        private List<FormResponse> formResponse;

        public Builder formResponse(List<FormResponse> list) {
            this.formResponse = listAddAll(this.formResponse, list);
            return this;
        }

        @Override
        public GetFormsResponse build() {
            this.checkSingleUse();
            return new GetFormsResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
