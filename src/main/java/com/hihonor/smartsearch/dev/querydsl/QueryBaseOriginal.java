/*
 * Adds an isOriginal switch on top of QueryBaseEx that reads as true when left unset. The builder
 * stores the value, and the constructor copies it after the parent fields.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

public abstract class QueryBaseOriginal extends QueryBaseEx implements QueryVariant {


    /**
     * Creates the query from the builder.
     */
    protected QueryBaseOriginal(final AbstractBuilder<?> builder) {
        super(builder);
        this.isOriginal = builder.isOriginal;
    }


    /**
     * 是否使用原始搜索条件.
     */
    private final Boolean isOriginal;

    /**
     * Returns a boxed Boolean that is never null: both original(null) and never calling original
     * yield true.
     */
    public Boolean isOriginal() {
        return isOriginal == null || isOriginal;
    }

    @Deprecated
    public Boolean getIsOriginal() {
        return isOriginal();
    }

    @Override
    public int hashCode() {
        // A null isOriginal enters the hash as 0, ahead of the parent hash.
        return Objects.hash(
                (this.isOriginal  != null ? this.isOriginal : 0),
                super.hashCode()
        );
    }

    public abstract static class AbstractBuilder<BuilderT extends QueryBaseOriginal.AbstractBuilder<BuilderT>>
            extends QueryBaseEx.AbstractBuilder<BuilderT> {

        /**
         * 是否使用原始搜索条件.
         */
        private Boolean isOriginal;

        public final BuilderT original(Boolean isOriginal) {
            this.isOriginal = isOriginal;
            return this.self();
        }

        protected AbstractBuilder() {
        }

        @Override
        protected abstract BuilderT self();

    }
}
