/*
 * Adds one field name to QueryBase for query types that target a single field. Subclass builders
 * inherit the field setter, and the constructor passes the name through ValidHelper.validField and
 * then ApiTypeHelper.requireNonNull.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

/**
 * field query base
 */
public abstract class FieldQueryBase extends QueryBase implements QueryVariant {
    private final String field;

    protected FieldQueryBase(AbstractBuilder<?> builder) {
        super(builder);
        // The value returned by validField, not the raw builder value, is what gets null-checked
        // and stored.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validField(builder.field), this, "field");
    }

    public String field() {
        return this.field;
    }

    @Deprecated
    public String getField() {
        // A deprecated alias that delegates to field(), so both return the same value.
        return this.field();
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.field, super.hashCode());
    }


    public static abstract class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>> extends QueryBase.AbstractBuilder<BuilderT> {
        private String field;

        protected AbstractBuilder() {
        }

        /**
         * Final and returning self(), so a subclass builder keeps its own type while chaining
         * after setting the field.
         */
        public final BuilderT field(String value) {
            this.field = value;
            return this.self();
        }


        protected abstract BuilderT self();
    }

}
