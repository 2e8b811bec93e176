/*
 * Base for query types built through self-typed builders. A subclass builder collects boost and
 * queryName, and the subclass constructor passes that builder here so both values are copied once.
 * Boost stays fixed after construction, while queryName can still be replaced through
 * setQueryName.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

public abstract class QueryBase
        implements JsonSerializable, QueryVariant {

    /**
     * Creates the query from the builder.
     */
    protected QueryBase(final AbstractBuilder<?> builder) {
        this.boost = builder.boost;
        this.queryName = builder.queryName;
    }

    /**
     * boost参数.
     */
    private final Float boost;

    public final Float boost() {
        return this.boost;
    }


    /**
     * queryName参数.
     */
    private String queryName;

    public final String queryName() {
        return this.queryName;
    }

    /**
     * Because queryName feeds hashCode, replacing it changes the hash of a query already held in a
     * hash-based collection.
     */
    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    @Override
    public int hashCode() {
        // A null boost counts as 0f and a null queryName as 0, and the subclass's queryKind() is
        // mixed in, so the kind takes part in the hash.
        return Objects.hash(
                (this.boost != null ? this.boost : (float) 0),
                (this.queryName != null ? this.queryName : 0),
                this.queryKind()
        );
    }

    public abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>>
            extends WithJsonObjectBuilderBase<BuilderT> {

        private Float boost;
        private String queryName;

        protected AbstractBuilder() {
        }

        @Override
        protected abstract BuilderT self();

        public final BuilderT boost(Float boost) {
            this.boost = boost;
            return this.self();
        }

        public final BuilderT queryName(String queryName) {
            this.queryName = queryName;
            return this.self();
        }

    }

}
