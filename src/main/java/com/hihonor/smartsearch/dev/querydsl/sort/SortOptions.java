/*
 * Holds one sort clause as a tagged union: a Kind, either SCORE or FIELD, plus the matching
 * ScoreSort or FieldSort as an untyped value. Callers fill it through the Builder's field or score
 * setters, each of which sets kind and value together. In JSON it is a one-key object whose key is
 * the kind's jsonValue. The Serializer writes that form, and both Deserializers read it through
 * the shared Builder.fromJsonElement: the outer one builds a SortOptions and the nested one hands
 * back the unbuilt Builder.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.TaggedUnionUtils;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * sort options
 */
public class SortOptions implements TaggedUnion<SortOptions.Kind, Object>, JsonSerializable {

    public static SortOptions of(Function<Builder, ObjectBuilder<SortOptions>> fn) {
        return fn.apply(new Builder()).build();
    }

    private final Kind kind;

    /**
     * Holds a FieldSort when kind is FIELD and a ScoreSort when kind is SCORE, as set by the
     * builder; both kind and value stay null if no setter was called.
     */
    private final Object value;

    public SortOptions(Builder builder) {
        kind = builder.kind;
        value = builder.value;
    }

    public FieldSort fieldSort() {
        // Delegates to TaggedUnionUtils.get with this union and Kind.FIELD to return the value as
        // a FieldSort.
        return TaggedUnionUtils.get(this, Kind.FIELD);
    }

    @Override
    public Kind kind() {
        return this.kind;
    }

    @Override
    public Object get() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind == null ? 0 : kind, value == null ? 0 : value);
    }

    /**
     * sort options
     */
    public enum Kind {
        /**
         * score
         */
        SCORE("score"),
        /**
         * field sort
         */
        FIELD("field");

        /**
         * Key used for this kind in the JSON object; for example, FIELD is written and read as
         * "field".
         */
        private final String jsonValue;

        Kind(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        public String jsonValue() {
            return jsonValue;
        }
    }

    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<SortOptions> {

        private Kind kind;

        private Object value;

        @Override
        public SortOptions build() {
            return new SortOptions(this);
        }

        /**
         * The field and score setters overwrite both kind and value, so only the last one called
         * decides what build produces.
         */
        public ObjectBuilder<SortOptions> field(FieldSort value) {
            this.kind = Kind.FIELD;
            this.value = value;
            return this;
        }

        public ObjectBuilder<SortOptions> field(Function<FieldSort.Builder, ObjectBuilder<FieldSort>> fn) {
            // Runs the caller's function on a new FieldSort.Builder and builds the returned
            // builder at once, so the stored value is a finished FieldSort.
            return field(fn.apply(new FieldSort.Builder()).build());
        }

        public ObjectBuilder<SortOptions> score(ScoreSort value) {
            this.kind = Kind.SCORE;
            this.value = value;
            return this;
        }

        public ObjectBuilder<SortOptions> score(Function<ScoreSort.Builder, ObjectBuilder<ScoreSort>> fn) {
            return score(fn.apply(new ScoreSort.Builder()).build());
        }

        private void fromJsonElement(JsonElement element, JsonDeserializationContext context) {
            // Every key in the object is applied in turn, so with {"score":{...},"field":{...}}
            // the last key, field, sets the final kind and value; an empty object leaves both
            // null.
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                String kind = entry.getKey();
                switch (kind) {
                    case "field":
                        // The lambda ignores the builder it is given and returns a
                        // FieldSort.Builder that the Gson context deserializes from the entry's
                        // value; field(fn) then builds it.
                        field(builder -> context.deserialize(entry.getValue(), new TypeToken<FieldSort.Builder>() {}
                                .getType()));
                        break;
                    case "score":
                        score(builder -> context.deserialize(entry.getValue(), new TypeToken<ScoreSort.Builder>() {}
                                .getType()));
                        break;
                    default:
                        // Any key other than field or score stops parsing with
                        // IllegalStateException rather than JsonParseException.
                        throw new IllegalStateException("SortOptions: Unknown kind " + kind);
                }
            }
        }

        @Override
        protected Builder self() {
            return this;
        }

        public static class Deserializer implements JsonDeserializer<SortOptions.Builder> {
            @Override
            public SortOptions.Builder deserialize(JsonElement element, Type type,
                JsonDeserializationContext context) throws JsonParseException {
                SortOptions.Builder builder = new SortOptions.Builder();
                builder.fromJsonElement(element, context);
                return builder;
            }
        }
    }

    /**
     * Deserializer of SortOptions
     */
    public static class Deserializer implements JsonDeserializer<SortOptions> {
        @Override
        public SortOptions deserialize(JsonElement element, Type type, JsonDeserializationContext context)
            throws JsonParseException {
            SortOptions.Builder builder = new SortOptions.Builder();
            builder.fromJsonElement(element, context);
            return builder.build();
        }
    }

    /**
     * Serializer of SortOptions
     */
    public static class Serializer implements JsonSerializer<SortOptions> {
        @Override
        public JsonElement serialize(SortOptions src, Type type,
            JsonSerializationContext context) {
            Kind kind = src.kind();
            Object value = src.get();
            JsonObject element = new JsonObject();
            // Produces a one-key object; for example, a FIELD option becomes {"field": ...}, with
            // the value serialized by the context under its runtime class.
            element.add(kind.jsonValue(), context.serialize(value));
            return element;
        }
    }

}
