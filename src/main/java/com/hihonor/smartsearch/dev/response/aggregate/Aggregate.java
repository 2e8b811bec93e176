/*
 * Aggregate is a tagged union over four aggregation results: histogram, date histogram, terms and
 * multi-terms. It holds a Kind and an AggregateVariant, and the Kind's jsonValue is the single
 * JSON key. Serializer writes an object of the form {"terms": {...}}. Deserializer and
 * Builder.Deserializer read that form back by dispatching on each key to the variant's own
 * Builder. They then fill the kind and value through the typed builder methods. The is/get pairs
 * let callers test the kind before taking the typed value through TaggedUnionUtils.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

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
import java.util.function.Function;

public class Aggregate implements TaggedUnion<Aggregate.Kind, AggregateVariant>, JsonSerializable {

    private static final long serialVersionUID = 0L;

    @Override
    public final Kind kind() {
        return this.kind;
    }

    @Override
    public final AggregateVariant get() {
        return this.value;
    }

    /**
     * The kind and value are set together and must agree. The public constructor derives the kind
     * from the variant itself, and the builder methods set both fields in pairs.
     */
    private final Kind kind;
    private final AggregateVariant value;

    /**
     * Reads the kind from aggregateKind(), so a HistogramAggregate always becomes Kind.Histogram
     * without the caller naming it.
     */
    public Aggregate(AggregateVariant value) {
        this.kind = ApiTypeHelper.requireNonNull(value.aggregateKind(), this, "kind");
        this.value = ApiTypeHelper.requireNonNull(value, this, "value");
    }

    /**
     * A builder on which no variant setter was called has a null _kind, and it fails the
     * requireNonNull check here.
     */
    private Aggregate(Builder builder) {
        this.kind = ApiTypeHelper.requireNonNull(builder._kind, builder, "kind");
        this.value = ApiTypeHelper.requireNonNull(builder._value, builder, "value");
    }

    public static Aggregate of(Function<Builder, ObjectBuilder<Aggregate>> fn) {
        return fn.apply(new Builder()).build();
    }

    public boolean isHistogram() {
        return this.kind == Kind.Histogram;
    }

    public HistogramAggregate histogram() {
        return TaggedUnionUtils.get(this, Kind.Histogram);
    }

    public boolean isDateHistogram() {
        return this.kind == Kind.DateHistogram;
    }

    public DateHistogramAggregate dateHistogram() {
        return TaggedUnionUtils.get(this, Kind.DateHistogram);
    }

    public boolean isTerms() {
        return this.kind == Kind.Terms;
    }

    public TermsAggregate terms() {
        return TaggedUnionUtils.get(this, Kind.Terms);
    }

    public boolean isMultiTerms() {
        return this.kind == Kind.MultiTerms;
    }

    public MultiTermsAggregate multiTerms() {
        return TaggedUnionUtils.get(this, Kind.MultiTerms);
    }

    /**
     * Parses the whole JSON element into a fresh Builder and builds it right away, so one
     * Aggregate comes out of each JSON object.
     */
    public static class Deserializer implements JsonDeserializer<Aggregate> {
        @Override
        public Aggregate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            Aggregate.Builder builder = new Aggregate.Builder();
            builder.fromJsonElement(json, context);
            return builder.build();
        }
    }

    public static class Serializer implements JsonSerializer<Aggregate> {
        @Override
        public JsonElement serialize(Aggregate src, Type typeOfSrc, JsonSerializationContext context) {
            Kind kind = src.kind();
            AggregateVariant value = src.get();
            JsonObject json = new JsonObject();
            // Wraps the serialized variant under its kind key. For example, a terms aggregate
            // becomes {"terms": <serialized TermsAggregate>}.
            json.add(kind.jsonValue(), context.serialize(value));
            return json;
        }
    }

    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<Aggregate> {

        private Kind _kind;
        private AggregateVariant _value;

        /**
         * Each variant setter overwrites both _kind and _value. If several are called, the last
         * one wins.
         */
        public ObjectBuilder<Aggregate> histogram(HistogramAggregate value) {
            this._kind = Kind.Histogram;
            this._value = value;
            return this;
        }

        public ObjectBuilder<Aggregate> histogram(
                Function<HistogramAggregate.Builder, ObjectBuilder<HistogramAggregate>> fn) {
            // Runs the caller's function on a new HistogramAggregate builder and stores its built
            // result. Every other function-taking overload here follows the same pattern.
            return this.histogram(fn.apply(new HistogramAggregate.Builder()).build());
        }

        public ObjectBuilder<Aggregate> multiTerms(MultiTermsAggregate value) {
            this._kind = Kind.MultiTerms;
            this._value = value;
            return this;
        }

        public ObjectBuilder<Aggregate> multiTerms(
                Function<MultiTermsAggregate.Builder, ObjectBuilder<MultiTermsAggregate>> fn) {
            return this.multiTerms(fn.apply(new MultiTermsAggregate.Builder()).build());
        }

        public ObjectBuilder<Aggregate> terms(TermsAggregate value) {
            this._kind = Kind.Terms;
            this._value = value;
            return this;
        }

        public ObjectBuilder<Aggregate> terms(Function<TermsAggregate.Builder, ObjectBuilder<TermsAggregate>> fn) {
            return this.terms(fn.apply(new TermsAggregate.Builder()).build());
        }

        public ObjectBuilder<Aggregate> dateHistogram(DateHistogramAggregate value) {
            this._kind = Kind.DateHistogram;
            this._value = value;
            return this;
        }

        public ObjectBuilder<Aggregate> dateHistogram(
                Function<DateHistogramAggregate.Builder, ObjectBuilder<DateHistogramAggregate>> fn) {
            return this.dateHistogram(fn.apply(new DateHistogramAggregate.Builder()).build());
        }

        public Aggregate build() {
            this.checkSingleUse();
            return new Aggregate(this);
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * Returns the filled builder without building it, so that other deserialization code can
         * ask Gson for an Aggregate.Builder and still add to it first.
         */
        public static class Deserializer implements JsonDeserializer<Builder> {
            @Override
            public Builder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                Builder builder = new Builder();
                builder.fromJsonElement(json, context);
                return builder;
            }
        }

        /**
         * Goes through every key of the JSON object. Each known key replaces the kind and value
         * set by any earlier key. An unknown key stops the parse with IllegalStateException, and
         * an empty object sets nothing.
         */
        private void fromJsonElement(JsonElement json, JsonDeserializationContext context) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                switch (key) {
                    case "histogram":
                        // The lambda ignores the fresh builder it is given. It returns a
                        // HistogramAggregate.Builder that Gson builds from the entry's value, and
                        // the histogram overload then calls build() on it.
                        this.histogram(
                                value -> context.deserialize(entry.getValue(), new TypeToken<HistogramAggregate.Builder>() {
                                }.getType()));
                        // The continue skips the throw below, which is reached only when no case
                        // matched.
                        continue;
                    case "multi_terms":
                        this.multiTerms(
                                value -> context.deserialize(entry.getValue(),
                                        new TypeToken<MultiTermsAggregate.Builder>() {
                                        }.getType()));
                        continue;
                    case "terms":
                        this.terms(
                                value -> context.deserialize(entry.getValue(), new TypeToken<TermsAggregate.Builder>() {
                                }.getType()));
                        continue;
                    case "date_histogram":
                        this.dateHistogram(
                                value -> context.deserialize(entry.getValue(),
                                        new TypeToken<DateHistogramAggregate.Builder>() {
                                        }.getType()));
                        continue;
                }
                throw new IllegalStateException("AggregateDeserializer: Unknown kind " + key);
            }
        }

    }

    /**
     * Each jsonValue must match the case labels in fromJsonElement. A new kind needs a new
     * constant here, a case there, and a pair of builder methods.
     */
    public enum Kind {
        DateHistogram("date_histogram"),
        Histogram("histogram"),
        MultiTerms("multi_terms"),
        Terms("terms");

        private final String jsonValue;

        Kind(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        public String jsonValue() {
            return this.jsonValue;
        }

    }

}
