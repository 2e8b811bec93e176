/*
 * Describes time expressions found in a query as an Entity whose elements are Time.Element values.
 * Each Element records the matched term, its format and a list of RangeValue begin/end pairs.
 * Elements and the Time itself are made through their builders, either directly or through the of
 * helpers, which pass a fresh builder to a function and build its result.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.function.Function;

public class Time extends Entity<Time.Element> {
    private static final long serialVersionUID = 0L;

    public Time(Builder builder) {
        super(builder);
    }

    public static Time of(Function<Time.Builder, ObjectBuilder<Time>> fn) {
        return fn.apply(new Time.Builder()).build();
    }

    /**
     * Begin and end of a time range.
     */
    public static class RangeValue implements JsonSerializable {
        private static final long serialVersionUID = 0L;
        /**
         * Unlike Element, RangeValue is mutable: begin and end are plain strings with setters, and
         * neither the constructor nor the setters check them for null or order.
         */
        private String begin;
        private String end;

        public RangeValue(String begin, String end) {
            this.begin = begin;
            this.end = end;
        }

        public void setBegin(String begin) {
            this.begin = begin;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public String getBegin() {
            return begin;
        }

        public String getEnd() {
            return end;
        }
    }

    public static class Element implements JsonSerializable {
        private static final long serialVersionUID = 0L;
        private final String term;
        private final String format;
        private final List<RangeValue> values;

        public String getTerm() {
            return term;
        }

        public String getFormat() {
            return format;
        }

        public List<RangeValue> getValues() {
            return values;
        }

        public Element(Builder builder) {
            // term and format both go through ApiTypeHelper.requireNonNull with the builder. The
            // Builder gives them no default, so a build that skips term(...) or format(...)
            // reaches these checks with null.
            this.term = ApiTypeHelper.requireNonNull(builder.term, builder, "term");
            this.format = ApiTypeHelper.requireNonNull(builder.format, builder, "format");
            this.values = ApiTypeHelper.unmodifiable(builder.values);
        }

        public static Element of(Function<Element.Builder, ObjectBuilder<Element>> fn) {
            return fn.apply(new Element.Builder()).build();
        }

        public static class Builder extends WithJsonObjectBuilderBase<Builder>
                implements ObjectBuilder<Element> {
            private String term;
            private String format;
            private List<RangeValue> values;

            public Builder term(String term) {
                this.term = term;
                return this;
            }

            public Builder format(String format) {
                this.format = format;
                return this;
            }

            /**
             * Both values overloads pass the current list to listAdd or listAddAll, the same
             * accumulating pattern as the other builders, and the constructor then wraps the
             * result with ApiTypeHelper.unmodifiable.
             */
            public Builder values(RangeValue value, RangeValue... values) {
                this.values = listAdd(this.values, value, values);
                return this;
            }

            public Builder values(List<RangeValue> list) {
                this.values = listAddAll(this.values, list);
                return this;
            }

            @Override
            public Element build() {
                return new Element(this);
            }

            @Override
            protected Builder self() {
                return this;
            }
        }
    }

    /**
     * This Builder adds no fields of its own; element handling comes from AbstractBuilder,
     * parameterised with Element. build passes the builder to Time's constructor, which hands it
     * on to Entity.
     */
    public static class Builder extends AbstractBuilder<Builder, Element>
            implements ObjectBuilder<Time> {
        @Override
        public Time build() {
            return new Time(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
