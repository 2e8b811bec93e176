/*
 * Immutable sort-by-field clause holding a field name and a SortOrder, built only through its
 * nested Builder. of hands a fresh Builder to a caller function and builds whatever builder that
 * function returns. The private constructor copies the two builder fields once.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;
import java.util.function.Function;

public class FieldSort implements JsonSerializable {

    public static FieldSort of(Function<Builder, ObjectBuilder<FieldSort>> fn) {
        return fn.apply(new Builder()).build();
    }

    private final SortOrder order;

    private final String field;

    private FieldSort(Builder builder) {
        order = builder.order;
        field = builder.field;
    }

    public final SortOrder order() {
        return this.order;
    }

    public final String field() {
        return this.field;
    }

    @Override
    public int hashCode() {
        // Both field and order take part in the hash, and a part that was never set hashes as 0.
        return Objects.hash(field == null ? 0 : field, order == null ? 0 : order);
    }

    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<FieldSort> {

        private SortOrder order;

        private String field;

        public final Builder order(SortOrder value) {
            order = value;
            return this;
        }

        public final Builder field(String value) {
            field = value;
            return this;
        }

        @Override
        public FieldSort build() {
            // checkSingleUse from the inherited base runs before the FieldSort is created from
            // this builder's current order and field.
            checkSingleUse();
            return new FieldSort(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
