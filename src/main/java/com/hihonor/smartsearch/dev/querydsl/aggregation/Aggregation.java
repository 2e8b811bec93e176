/*
 * Represents one aggregation as a tagged union: a kind from AggregationKind plus the variant
 * object (terms, histogram or date histogram), with an optional map of named sub-aggregations. A
 * variant method on Builder records kind and value and returns a ContainerBuilder, so only
 * sub-aggregations and build remain; sub-aggregations may also be added on Builder before the
 * variant. Serializer and Deserializer use the kind's JSON key, so a terms aggregation with a date
 * histogram named by_day becomes {"terms": {...}, "aggregations": {"by_day": {"date_histogram":
 * {...}}}}.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.TaggedUnionUtils;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class Aggregation implements TaggedUnion<AggregationKind, Object>, JsonSerializable {
    private final AggregationKind kind;

    private final Object value;

    /**
     * Named sub-aggregations; the public variant constructor leaves this null, so callers of
     * aggregations() must allow for null as well as an empty map.
     */
    private final Map<String, Aggregation> aggregations;

    /**
     * Wraps an already built variant: the kind is read from the variant itself and the variant
     * object becomes value, so kind and value cannot disagree.
     */
    public Aggregation(AggregationVariant variant) {
        this.kind = ApiTypeHelper.requireNonNull(variant.aggregationKind(), this, "kind");
        this.value = ApiTypeHelper.requireNonNull(variant, this, "value");
        this.aggregations = null;
    }

    /**
     * Called only from Builder.build; a variant method must have set kind and value, and the
     * sub-aggregation map is passed through ApiTypeHelper.unmodifiable.
     */
    private Aggregation(Builder builder) {
        this.kind = ApiTypeHelper.requireNonNull(builder.kind, builder, "kind");
        this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "value");
        this.aggregations = ApiTypeHelper.unmodifiable(builder.aggregations);
    }

    /**
     * Hands a fresh Builder to fn and builds what fn returns; fn may return the ContainerBuilder
     * from a variant method, whose build delegates to that same Builder.
     */
    public static Aggregation of(Function<Builder, ObjectBuilder<Aggregation>> fn) {
        return fn.apply(new Builder()).build();
    }

    public final Map<String, Aggregation> aggregations() {
        return this.aggregations;
    }

    @Override
    public AggregationKind kind() {
        return this.kind;
    }

    @Override
    public Object get() {
        return this.value;
    }


    public boolean isTerms() {
        return this.kind == AggregationKind.Terms;
    }

    /**
     * Reads value through TaggedUnionUtils.get, passing the kind this accessor expects; call
     * isTerms first when the kind is unknown, and for dateHistogram, which has no is-method,
     * compare kind() directly.
     */
    public TermsAggregation terms() {
        return TaggedUnionUtils.get(this, AggregationKind.Terms);
    }

    public boolean isHistogram() {
        return this.kind == AggregationKind.Histogram;
    }

    public HistogramAggregation histogram() {
        return TaggedUnionUtils.get(this, AggregationKind.Histogram);
    }

    public DateHistogramAggregation dateHistogram() {
        return TaggedUnionUtils.get(this, AggregationKind.DateHistogram);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.kind == null ? 0 : this.kind, this.value == null ? 0 : this.value, this.aggregations == null ? 0 : this.aggregations);
    }

    /**
     * Each variant method overwrites kind and value, so if several are called the last one wins.
     */
    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<Aggregation> {
        private AggregationKind kind;

        private Object value;

        private Map<String, Aggregation> aggregations;

        /**
         * Merges value into the current map through mapPutAll; ContainerBuilder later writes to
         * this same field, so entries from both stages accumulate.
         */
        public final Builder aggregations(Map<String, Aggregation> value) {
            this.aggregations = mapPutAll(this.aggregations, value);
            return this;
        }


        /**
         * Returns a new ContainerBuilder bound to this Builder instead of this, so after choosing
         * a variant the chain can only add sub-aggregations or build.
         */
        public ContainerBuilder terms(TermsAggregation v) {
            this.kind = AggregationKind.Terms;
            this.value = v;
            return new ContainerBuilder();
        }

        public ContainerBuilder terms(Function<TermsAggregation.Builder, ObjectBuilder<TermsAggregation>> fn) {
            return this.terms(fn.apply(new TermsAggregation.Builder()).build());
        }

        public ContainerBuilder histogram(HistogramAggregation v) {
            this.kind = AggregationKind.Histogram;
            this.value = v;
            return new ContainerBuilder();
        }

        public ContainerBuilder histogram(Function<HistogramAggregation.Builder, ObjectBuilder<HistogramAggregation>> fn) {
            return this.histogram(fn.apply(new HistogramAggregation.Builder()).build());
        }

        /**
         * Adds a sub-aggregation under the given name.
         *
         * @param key   the name by which this sub-aggregation can be retrieved
         * @param value the sub-aggregation
         */
        public final Builder aggregations(String key, Aggregation value) {
            this.aggregations = mapPut(this.aggregations, key, value);
            return this;
        }

        /**
         * Adds a sub-aggregation under the given name.
         *
         * @param key the name by which this sub-aggregation can be retrieved
         * @param fn  builds the sub-aggregation
         */
        public final Builder aggregations(String key, Function<Aggregation.Builder, ObjectBuilder<Aggregation>> fn) {
            return this.aggregations(key, fn.apply(new Aggregation.Builder()).build());
        }

        public ContainerBuilder dateHistogram(DateHistogramAggregation v) {
            this.kind = AggregationKind.DateHistogram;
            this.value = v;
            return new ContainerBuilder();
        }

        public ContainerBuilder dateHistogram(Function<DateHistogramAggregation.Builder, ObjectBuilder<DateHistogramAggregation>> fn) {
            return this.dateHistogram(fn.apply(new DateHistogramAggregation.Builder()).build());
        }

        @Override
        public Aggregation build() {
            // ContainerBuilder.build also lands here, so building from either handle passes the
            // same checkSingleUse step.
            this.checkSingleUse();
            return new Aggregation(this);
        }

        /**
         * The "histogram", "terms", "date_histogram" and "aggregations" keys are read, and any
         * other key is skipped. If several variant keys appear, the later one wins. If none
         * appears, kind stays null and build rejects it. A non-object element makes
         * getAsJsonObject throw.
         */
        private void fromJsonElement(JsonElement element, JsonDeserializationContext context) {
            JsonObject jsonObject = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                switch (entry.getKey()) {
                    case "histogram":
                        // The lambda ignores the fresh builder c and returns a
                        // HistogramAggregation.Builder deserialized from the entry's value; the
                        // overload then calls build on that builder.
                        histogram(c -> context.deserialize(entry.getValue(),
                                new TypeToken<HistogramAggregation.Builder>() {}.getType()));
                        break;
                    case "terms":
                        terms(c -> context.deserialize(entry.getValue(),
                                new TypeToken<TermsAggregation.Builder>() {}.getType()));
                        break;
                    case "date_histogram":
                        dateHistogram(c -> context.deserialize(entry.getValue(),
                                new TypeToken<DateHistogramAggregation.Builder>() {}.getType()));
                        break;
                    case "aggregations":
                        // Map values are deserialized through the context as Aggregation, so
                        // nested levels are read by whatever adapter this Gson instance has for
                        // Aggregation.
                        aggregations(context.<Map<String, Aggregation>>deserialize(entry.getValue(),
                                new TypeToken<Map<String, Aggregation>>() {}.getType()));
                        break;
                }
            }
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * Second builder stage with no state of its own; it writes sub-aggregations straight into
         * the enclosing Builder through Builder.this.
         */
        public class ContainerBuilder implements ObjectBuilder<Aggregation> {

            public final ContainerBuilder aggregations(Map<String, Aggregation> value) {
                Builder.this.aggregations = mapPutAll(Builder.this.aggregations, value);
                return this;
            }

            public final ContainerBuilder aggregations(String key, Aggregation value) {
                Builder.this.aggregations = mapPut(Builder.this.aggregations, key, value);
                return this;
            }

            public final ContainerBuilder aggregations(String key, Function<Aggregation.Builder, ObjectBuilder<Aggregation>> fn) {
                return this.aggregations(key, fn.apply(new Aggregation.Builder()).build());
            }

            @Override
            public Aggregation build() {
                return Builder.this.build();
            }
        }
    }

    public static class Deserializer implements JsonDeserializer<Aggregation> {
        @Override
        public Aggregation deserialize(JsonElement element, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            Builder builder = new Builder();
            builder.fromJsonElement(element, context);
            return builder.build();
        }
    }

    /**
     * Writes one key named by the kind, for example {"terms": {...}} for a terms aggregation, plus
     * an "aggregations" key when sub-aggregations are present.
     */
    public static class Serializer implements JsonSerializer<Aggregation> {
        @Override
        public JsonElement serialize(Aggregation aggregation, Type type, JsonSerializationContext context) {
            AggregationKind kind = aggregation.kind();
            Object value = aggregation.get();
            JsonObject object = new JsonObject();
            // context.serialize(value) uses the runtime class of value, so the variant's own
            // fields are written under its kind's key.
            object.add(kind.jsonValue(), context.serialize(value));
            // Skips the key for both a null map and an empty one, so an aggregation without
            // sub-aggregations writes a single key.
            if (aggregation.aggregations() != null && !aggregation.aggregations().isEmpty()) {
                object.add("aggregations", context.serialize(aggregation.aggregations(),
                        new TypeToken<Map<String, Aggregation>>() {}.getType()));
            }
            return object;
        }
    }
}
