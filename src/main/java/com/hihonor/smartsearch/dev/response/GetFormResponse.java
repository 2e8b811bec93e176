/*
 * Carries a list of IndexForm entries, an index name and a version number on top of the status
 * fields held by Response. Instances come from the nested Builder, either directly or through
 * of(), which hands a fresh Builder to a function and builds whatever that function returns. The
 * getX methods and the bare-name methods return the same fields.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.function.Function;

public class GetFormResponse
        extends Response {

    private static final long serialVersionUID = 0L;

    private final List<IndexForm> indexForm;
    private final String index;
    private final int version;

    public List<IndexForm> getIndexForm() {
        return indexForm;
    }

    public String getIndex() {
        return index;
    }

    public int getVersion() {
        return version;
    }

    public GetFormResponse(Builder builder) {
        super(builder);
        // The builder's list goes through ApiTypeHelper.unmodifiable before it is stored, while
        // the index and version are copied as they are.
        this.indexForm = ApiTypeHelper.unmodifiable(builder.indexForm);
        this.index = builder.index;
        this.version = builder.version;
    }

    public static GetFormResponse of(Function<Builder, ObjectBuilder<GetFormResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public List<IndexForm> indexForm() {
        return this.indexForm;
    }

    public String index() {
        return this.index;
    }

    public int version() {
        return this.version;
    }

    public static class Builder extends AbstractBuilder<Builder> implements ObjectBuilder<GetFormResponse> {
        private List<IndexForm> indexForm;
        private String index;
        private int version;

        public Builder indexForm(List<IndexForm> list) {
            // Passes the list held so far together with the new one to listAddAll and keeps what
            // that call returns, so repeated calls go through the helper rather than plain
            // assignment.
            this.indexForm = listAddAll(this.indexForm, list);
            return this;
        }

        public Builder index(String index) {
            this.index = index;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        @Override
        public GetFormResponse build() {
            this.checkSingleUse();
            return new GetFormResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
