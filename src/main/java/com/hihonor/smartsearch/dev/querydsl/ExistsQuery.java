/*
 * Carries only the field name inherited from FieldQueryBase and reports Query.Kind.Exists. It adds
 * no properties of its own, so its Builder supplies just build and self.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

/**
 * exists query
 */
public class ExistsQuery extends FieldQueryBase implements QueryVariant {

    private ExistsQuery(Builder builder) {
        super(builder);
    }

    public static ExistsQuery of(Function<Builder, ObjectBuilder<ExistsQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    public Query.Kind queryKind() {
        return Query.Kind.Exists;
    }

    @Override
    public int hashCode() {
        // Objects.hash with one element yields 31 plus that element's hash; for example, a parent
        // hash of 100 gives 131.
        return Objects.hash(super.hashCode());
    }

    public static class Builder extends FieldQueryBase.AbstractBuilder<Builder> implements ObjectBuilder<ExistsQuery> {

        public ExistsQuery build() {
            this.checkSingleUse();
            return new ExistsQuery(this);
        }

        protected Builder self() {
            return this;
        }
    }
}
