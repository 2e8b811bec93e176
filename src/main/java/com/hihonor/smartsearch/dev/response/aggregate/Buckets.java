/*
 * Holds a multi-bucket aggregate's buckets in one of two forms, a list or a map from key to
 * bucket, and kind tells which. The typed getters go through TaggedUnionUtils, so asking for the
 * other form throws IllegalStateException. Instances come from the Builder, which
 * BucketsDSerializer also uses when Gson reads JSON, and there the JSON shape alone picks the
 * form. After building, array(List) can switch an instance to list form in place.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.TaggedUnionUtils;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The buckets of a multi-bucket aggregate, either as a list or keyed by bucket key.
 *
 * @param <T> bucket type
 */
public class Buckets<T> implements TaggedUnion<Buckets.Kind, Object>, JsonSerializable {
    private static final long serialVersionUID = 0L;

    /**
     * Not final because array(List) replaces kind and value together after construction, so both
     * must change in the same call to stay consistent.
     */
    private Kind kind;

    private Object value;

    private Buckets(Builder<T> builder) {
        // Fails with IllegalArgException when neither array nor keyed was called on the builder,
        // so a built instance starts with a non-null kind and value.
        this.kind = ApiTypeHelper.requireNonNull(builder.kind, builder, "kind");
        this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "value");
    }

    public static <T> Buckets<T> of(Function<Builder<T>, ObjectBuilder<Buckets<T>>> fn) {
        return fn.apply(new Builder<>()).build();
    }

    @Override
    public Kind kind() {
        return kind;
    }

    @Override
    public Object get() {
        return value;
    }

    public boolean isArray() {
        return kind == Kind.Array;
    }

    /**
     * Throws IllegalStateException when the buckets are keyed, so callers that accept both forms
     * check isArray first.
     */
    public List<T> array() {
        return TaggedUnionUtils.get(this, Kind.Array);
    }

    public Map<String, T> keyed() {
        return TaggedUnionUtils.get(this, Kind.Keyed);
    }

    /**
     * Replaces the buckets with the list, e.g. after reordering them.
     *
     * @param list buckets
     */
    public void array(List<T> list) {
        // Also switches a keyed instance to list form, and the caller's list is stored as given
        // rather than copied.
        this.kind = Kind.Array;
        this.value = ApiTypeHelper.requireNonNull(list, this, "value");
    }

    /**
     * The two forms of buckets.
     */
    public enum Kind {
        Array,
        Keyed
    }

    /**
     * Builder for {@link Buckets}; the last form set wins.
     *
     * @param <T> bucket type
     */
    public static class Builder<T> extends WithJsonObjectBuilderBase<Builder<T>> implements ObjectBuilder<Buckets<T>> {
        private Kind kind;

        private Object value;

        /**
         * Returns the builder typed as ObjectBuilder, so this call can end an of(...) lambda
         * directly; a later keyed call would overwrite this form.
         */
        public ObjectBuilder<Buckets<T>> array(List<T> list) {
            this.kind = Kind.Array;
            this.value = list;
            return this;
        }

        public ObjectBuilder<Buckets<T>> keyed(Map<String, T> map) {
            this.kind = Kind.Keyed;
            this.value = map;
            return this;
        }

        @Override
        public Buckets<T> build() {
            this.checkSingleUse();
            return new Buckets<>(this);
        }

        @Override
        protected Builder<T> self() {
            return this;
        }
    }

    /**
     * Gson adapter: array buckets are a JSON array, keyed buckets a JSON object.
     *
     * @param <T> bucket type
     */
    public static class BucketsDSerializer<T> implements JsonSerializer<Buckets<T>>, JsonDeserializer<Buckets<T>> {
        @Override
        public JsonElement serialize(Buckets<T> src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes only the held list or map. Kind is not written because the deserializer
            // recovers it from whether the JSON is an array or an object.
            return context.serialize(src.get());
        }

        @Override
        public Buckets<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // For a declared type Buckets<X>, takes X as the element type of each bucket; a raw
            // Buckets type falls back to Object.class.
            Type bucketType = typeOfT instanceof ParameterizedType
                    ? ((ParameterizedType) typeOfT).getActualTypeArguments()[0] : Object.class;
            Builder<T> builder = new Builder<>();
            if (json.isJsonArray()) {
                List<T> list = new ArrayList<>();
                for (JsonElement element : json.getAsJsonArray()) {
                    list.add(context.deserialize(element, bucketType));
                }
                builder.array(list);
            } else {
                // Anything that is not an array is read as an object, and Gson's getAsJsonObject
                // throws IllegalStateException for a primitive or JSON null.
                JsonObject object = json.getAsJsonObject();
                // LinkedHashMap keeps the JSON key order, so keyed buckets come back in the order
                // the response listed them.
                Map<String, T> map = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    map.put(entry.getKey(), context.deserialize(entry.getValue(), bucketType));
                }
                builder.keyed(map);
            }
            // The list or map built here is stored directly, without a read-only view, so
            // array(List) and callers see the same collection.
            return builder.build();
        }
    }
}
