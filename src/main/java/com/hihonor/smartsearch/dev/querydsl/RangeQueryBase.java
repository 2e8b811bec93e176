/*
 * Adds the optional relation setting shared by range queries. The builder keeps it, and the
 * constructor copies it after the FieldQueryBase fields.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

public abstract class RangeQueryBase extends FieldQueryBase {

    /**
     * range查询中的relation参数.
     */
    private final RangeRelation relation;

    public RangeRelation getRelation() {
        return this.relation;
    }

    /**
     * Creates the query from the builder.
     */
    protected RangeQueryBase(final AbstractBuilder<?> builder) {
        super(builder);
        this.relation = builder.relation;
    }


    @Override
    public int hashCode() {
        // A null relation is hashed as 0, then combined with the parent hash.
        return Objects.hash(
                (this.relation != null ? this.relation : 0),
                super.hashCode()
        );
    }


    /**
     * The builder is protected, so only subclasses and this package can extend or refer to it.
     */
    protected abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>>
            extends FieldQueryBase.AbstractBuilder<BuilderT> {

        /**
         * relation参数.
         */
        private RangeRelation relation;

        public final BuilderT relation(RangeRelation relation) {
            this.relation = relation;
            return self();
        }

    }

}
