/*
 * WriteResponseBase holds the common outcome of a write: the document ids, the target index, a
 * Result, and the lists of ids that succeeded and that failed. Subclasses put values into the
 * self-typed AbstractBuilder and pass it to this constructor. The constructor wraps each list with
 * ApiTypeHelper.unmodifiable, and the getters hand back those wrapped lists.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.List;

public abstract class WriteResponseBase extends Response {

    private static final long serialVersionUID = 0;

    private final List<String> ids;
    private final String index;
    private final Result result;
    private final List<String> successIds;
    private final List<String> failedIds;

    /**
     * Index and result are copied as they are, with no null check, so either one may be null on
     * the built response.
     */
    public WriteResponseBase(AbstractBuilder<?> builder) {
        super(builder);
        this.ids = ApiTypeHelper.unmodifiable(builder.ids);
        this.index = builder.index;
        this.result = builder.result;
        this.successIds = ApiTypeHelper.unmodifiable(builder.successIds);
        this.failedIds = ApiTypeHelper.unmodifiable(builder.failedIds);
    }

    public List<String> ids() {
        return ids;
    }

    public String index() {
        return index;
    }

    public Result result() {
        return result;
    }

    public List<String> successIds() {
        return successIds;
    }

    public List<String> failedIds() {
        return failedIds;
    }

    /**
     * Each setter returns self(), so that chained calls keep the concrete subclass type.
     */
    public abstract static class AbstractBuilder<BuilderT extends WriteResponseBase.AbstractBuilder<BuilderT>>
            extends Response.AbstractBuilder<BuilderT> {

        private List<String> ids;
        private String index;
        private Result result;
        private List<String> successIds;
        private List<String> failedIds;

        /**
         * Merges through listAddAll into any ids already collected instead of replacing them. Two
         * calls therefore accumulate.
         */
        public BuilderT ids(List<String> value) {
            this.ids = listAddAll(this.ids, value);
            return self();
        }

        /**
         * Appends the first value and then any varargs to the current list. For example, ids("a",
         * "b", "c") after ids("x") yields x, a, b, c.
         */
        public BuilderT ids(String value, String... values) {
            this.ids = listAdd(this.ids, value, values);
            return self();
        }

        public BuilderT index(String value) {
            this.index = value;
            return self();
        }

        public BuilderT result(Result value) {
            this.result = value;
            return self();
        }

        /**
         * Unlike ids(List), this stores the given list as the field. Anything collected earlier is
         * replaced, not merged.
         */
        public BuilderT successIds(List<String> value) {
            this.successIds = value;
            return self();
        }

        public BuilderT successIds(String value, String... values) {
            this.successIds = listAdd(this.successIds, value, values);
            return self();
        }

        /**
         * Replaces the collected failed ids with the given list, the same way successIds(List)
         * does.
         */
        public BuilderT failedIds(List<String> value) {
            this.failedIds = value;
            return self();
        }

        public BuilderT failedIds(String value, String... values) {
            this.failedIds = listAdd(this.failedIds, value, values);
            return self();
        }
    }

}
