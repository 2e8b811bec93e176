/*
 * Holds one shared Gson, configured with the project's own serializers and deserializers and built
 * from a single static GsonBuilder. The static block registers these adapters before the first
 * build, and getGson hands out the current instance. registerTypeAdapter adds an adapter to the
 * same builder and rebuilds, so later getGson calls see every earlier registration. Gson instances
 * obtained before a registration keep their old configuration.
 */
package com.hihonor.smartsearch.dev.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.hihonor.smartsearch.dev.index.IFile;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.response.TermBytes;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.Buckets;

import java.lang.reflect.Type;

/**
 * json extension
 *
 */
public final class GsonEx {
    /**
     * The builder lives for the whole lifetime of the class, so registrations made at runtime add
     * to the static configuration instead of replacing it.
     */
    private static final GsonBuilder GSON_BUILDER = new GsonBuilder();
    /**
     * volatile makes a rebuilt instance visible to threads that call getGson without taking the
     * lock.
     */
    private static volatile Gson gson;

    static {
        GSON_BUILDER.serializeSpecialFloatingPointValues();
        GSON_BUILDER.disableHtmlEscaping();
        GSON_BUILDER.registerTypeAdapter(FieldValue.class, new FieldValue.DSerializer());
        GSON_BUILDER.registerTypeAdapter(FieldValue.Builder.class, new FieldValue.Builder.Deserializer());
        // Numbers parsed into untyped targets such as Object or Map values come back as Long when
        // integral and Double otherwise, e.g. 3 becomes 3L and 3.5 stays 3.5.
        GSON_BUILDER.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
        GSON_BUILDER.registerTypeAdapter(Aggregation.class, new Aggregation.Deserializer());
        GSON_BUILDER.registerTypeAdapter(Aggregation.class, new Aggregation.Serializer());
        GSON_BUILDER.registerTypeAdapter(Query.class, new Query.Serializer());
        GSON_BUILDER.registerTypeAdapter(Query.class, new Query.Deserializer());
        GSON_BUILDER.registerTypeAdapter(Query.Builder.class, new Query.Builder.Deserializer());
        GSON_BUILDER.registerTypeAdapter(SortOptions.class, new SortOptions.Serializer());
        GSON_BUILDER.registerTypeAdapter(SortOptions.class, new SortOptions.Deserializer());
        GSON_BUILDER.registerTypeAdapter(SortOptions.Builder.class, new SortOptions.Builder.Deserializer());
        GSON_BUILDER.registerTypeAdapter(IndexData.class, IndexData.D_SERIALIZER);
        GSON_BUILDER.registerTypeAdapter(IFile.class, new IFile.DSerializer());
        GSON_BUILDER.registerTypeAdapter(Aggregate.class, new Aggregate.Deserializer());
        GSON_BUILDER.registerTypeAdapter(Aggregate.class, new Aggregate.Serializer());
        GSON_BUILDER.registerTypeAdapter(Aggregate.Builder.class, new Aggregate.Builder.Deserializer());
        GSON_BUILDER.registerTypeAdapter(Buckets.class, new Buckets.BucketsDSerializer<>());
        GSON_BUILDER.registerTypeAdapter(TermBytes.class, new TermBytes.DSerializer());
        GSON_BUILDER.registerTypeAdapter(MultimodalQuery.Builder.class, new MultimodalQuery.Builder.Deserializer());
        gson = GSON_BUILDER.create();
    }

    private GsonEx() {
    }

    /**
     * get global gson
     *
     * @return gson
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * register custom type adapter
     *
     * @param type type
     * @param t    type adapter
     * @param <T>  type adapter object
     */
    public static synchronized <T> void registerTypeAdapter(final Type type, final T t) {
        // Rebuilds after each registration. The synchronized method keeps two concurrent
        // registrations from interleaving on the shared builder.
        GSON_BUILDER.registerTypeAdapter(type, t);
        gson = GSON_BUILDER.create();
    }
}
