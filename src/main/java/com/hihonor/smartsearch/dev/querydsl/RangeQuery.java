/*
 * Range condition on a field, built with RangeQuery.of. The lambda configures a fresh Builder with
 * bounds (gt, gte, lt and lte as FieldValue, from and to as strings), a format, a time zone and
 * date settings. build() then copies them into an immutable query of kind Range. The relation and
 * the inherited field settings come from RangeQueryBase and its parents, and every bound is
 * optional, so unset ones stay null.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

public class RangeQuery extends RangeQueryBase implements QueryVariant {

    private final FieldValue gt;

    public FieldValue getGt() {
        return gt;
    }

    private final FieldValue gte;

    public FieldValue getGte() {
        return gte;
    }

    private final FieldValue lt;

    public FieldValue getLt() {
        return lt;
    }

    private final FieldValue lte;

    public FieldValue getLte() {
        return lte;
    }

    private final String from;

    public String getFrom() {
        return from;
    }

    private final String to;

    public String getTo() {
        return to;
    }

    private final String format;

    public String getFormat() {
        return format;
    }

    private final String dateString;

    public String getDateString() {
        return dateString;
    }

    /**
     * 时区.
     */
    private final String timeZone;

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Private, so instances come only from Builder.build(); each builder value is copied into a
     * final field.
     */
    private RangeQuery(RangeQuery.Builder builder) {
        super(builder);
        this.gt = builder.gt;
        this.gte = builder.gte;
        this.lt = builder.lt;
        this.lte = builder.lte;
        this.from = builder.from;
        this.to = builder.to;
        this.format = builder.format;
        this.timeZone = builder.timeZone;
        this.isDate = builder.isDate;
        this.dateString = builder.dateString;
    }

    /**
     * Example: RangeQuery.of(b -> b.gte(low).lt(high)) gives a query with gte and lt set and the
     * other bounds null, because the lambda returns the builder and of() calls its build().
     */
    public static RangeQuery of(Function<Builder, ObjectBuilder<RangeQuery>> block) {
        return block.apply(new Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Range;
    }


    private final Boolean isDate;

    /**
     * An unset isDate reads as false, so only isDate(true) makes this return true.
     */
    public boolean isDate() {
        return Objects.nonNull(isDate) && isDate;
    }


    @Override
    public int hashCode() {
        // Each null field enters the hash as 0, and the RangeQueryBase hash is combined last; from
        // and timeZone do not take part.
        return Objects.hash(
                (this.format != null ? this.format : 0),
                (this.gt != null ? this.gt : 0),
                (this.gte != null ? this.gte : 0),
                (this.lt != null ? this.lt : 0),
                (this.lte != null ? this.lte : 0),
                (this.to != null ? this.to : 0),
                (this.isDate != null ? this.to : 0),
                (this.dateString != null ? this.dateString : 0),
                super.hashCode()
        );
    }


    /**
     * Setters return this directly, which is the same object self() returns, so chains stay typed
     * as RangeQuery.Builder.
     */
    public static class Builder
            extends RangeQueryBase.AbstractBuilder<RangeQuery.Builder>
            implements ObjectBuilder<RangeQuery> {

        private Boolean isDate;

        public final Builder isDate(Boolean isDate) {
            this.isDate = isDate;
            return this;
        }


        private String dateString;

        public final Builder dateString(String dateString) {
            this.dateString = dateString;
            return this;
        }

        private FieldValue gt;

        public final RangeQuery.Builder gt(FieldValue gt) {
            this.gt = gt;
            return this;
        }

        private FieldValue gte;

        public final RangeQuery.Builder gte(FieldValue gte) {
            this.gte = gte;
            return this;
        }

        private FieldValue lt;

        public final RangeQuery.Builder lt(FieldValue lt) {
            this.lt = lt;
            return this;
        }

        private FieldValue lte;

        public final RangeQuery.Builder lte(FieldValue lte) {
            this.lte = lte;
            return this;
        }

        private String from;

        public final RangeQuery.Builder from(String from) {
            this.from = from;
            return this;
        }

        private String to;

        public final RangeQuery.Builder to(String to) {
            this.to = to;
            return this;
        }

        private String format;

        public final RangeQuery.Builder format(String format) {
            this.format = format;
            return this;
        }

        private String timeZone;

        public final RangeQuery.Builder timeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }


        @Override
        public RangeQuery build() {
            // build() first calls the inherited checkSingleUse, then hands this builder to the
            // private constructor, which is the only way to create a RangeQuery.
            checkSingleUse();
            return new RangeQuery(this);
        }

        @Override
        protected RangeQuery.Builder self() {
            return this;
        }
    }

}
