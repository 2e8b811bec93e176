/*
 * Pairs the field name held by FieldQueryBase with a string value and reports Query.Kind.Date. The
 * nested Builder adds the value setter to the inherited field setter, and build passes the builder
 * to the private constructor.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

/**
 * date query
 */
public class DateQuery extends FieldQueryBase implements QueryVariant {
    private final String value;

    public String getValue() {
        return this.value;
    }

    private DateQuery(Builder builder) {
        super(builder);
        this.value = builder.value;
    }

    public static DateQuery of(Function<Builder, ObjectBuilder<DateQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Date;
    }

    /**
     * Returns the same field as getValue.
     */
    public final String value() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // A null value is hashed as Integer 0; the parent's hash already covers the field.
        return Objects.hash(this.value == null ? 0 : this.value, super.hashCode());
    }

    public static class Builder extends FieldQueryBase.AbstractBuilder<Builder> implements ObjectBuilder<DateQuery> {
        private String value;

        public final Builder value(String value) {
            this.value = value;
            return this;
        }

        public DateQuery build() {
            this.checkSingleUse();
            return new DateQuery(this);
        }

        protected Builder self() {
            return this;
        }
    }
}
