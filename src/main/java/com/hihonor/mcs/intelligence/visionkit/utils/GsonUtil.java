package com.hihonor.mcs.intelligence.visionkit.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Json and Object convert
 *
 */
public class GsonUtil {
    private static final String TAG = "GsonUtil";

    /**
     * inner class
     */
    private static class GsonHolder {
        /**
         * Built once, on first call to getInstance(), by the JVM's lazy class initialisation of
         * the holder; that initialisation is thread-safe without explicit locking.
         */
        private static final Gson INSTANCE = new Gson();
    }

    private GsonUtil() {
    }

    /**
     * get json instance
     *
     * @return return Gson instance.
     */
    public static Gson getInstance() {
        return GsonHolder.INSTANCE;
    }

    /**
     * convert json to object.
     *
     * @param json json string must not be null
     * @param type target type must not be null
     * @param <T> target type
     * @return target object
     */
    public static <T> Optional<T> fromJson(String json, Type type) {
        // Empty or null input and a null type both give an empty Optional instead of reaching
        // Gson, so callers never see an exception for them.
        if (TextUtils.isEmpty(json) || type == null) {
            VisionLog.error(TAG, "Failed to parse json, invalid parameter");
            return Optional.empty();
        }
        Optional<T> value = Optional.empty();
        try {
            // ofNullable is needed because Gson may return null (for example for the literal
            // "null"), which then reads the same as a parse failure.
            value = Optional.ofNullable(getInstance().fromJson(json, type));
        } catch (JsonSyntaxException jsonSyntaxException) {
            VisionLog.error(TAG, "fromJson fail:" + jsonSyntaxException.getMessage());
        }
        return value;
    }

    /**
     * convert json to object.
     *
     * @param json json string, must not be null
     * @param classOfT target type
     * @param <T> target type
     * @return target object
     */
    public static <T> Optional<T> fromJson(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json) || classOfT == null) {
            VisionLog.error(TAG, "Failed to parse json, invalid parameter");
            return Optional.empty();
        }
        Optional<T> value = Optional.empty();
        try {
            // Same contract as the Type overload: a parse failure or a null result both give an
            // empty Optional.
            value = Optional.ofNullable(getInstance().fromJson(json, classOfT));
        } catch (JsonSyntaxException jsonSyntaxException) {
            VisionLog.error(TAG, "fromJson fail:" + jsonSyntaxException.getMessage());
        }
        return value;
    }

    /**
     * convert object to json with runtime type.
     *
     * @param object object to convert
     * @param <T> object type
     * @return target json
     */
    public static <T> String toJson(T object) {
        // Uses the runtime class of the object, so generic type arguments are lost; use the Type
        // overload for generic containers.
        return getInstance().toJson(object);
    }

    /**
     * convert object to json with specified type.
     *
     * @param object object to convert
     * @param <T> object type
     * @param type specify generic type
     * @return target json
     */
    public static <T> String toJson(T object, Type type) {
        return getInstance().toJson(object, type);
    }

    /**
     * convert object to byte array.
     *
     * @param object object to convert
     * @param <T> object type
     * @return target byte array
     */
    public static <T> Optional<byte[]> toBytes(T object) {
        // A null object gives empty here, while toJson(null) on its own would return the text
        // "null".
        if (object == null) {
            return Optional.empty();
        }

        String jsonString = toJson(object);
        if (TextUtils.isEmpty(jsonString)) {
            return Optional.empty();
        }
        // UTF-8 here must match the charset used by toObject so a round trip keeps the same text.
        return Optional.of(jsonString.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * convert byte to object.
     *
     * @param bytes  byte object to convert
     * @param classOfT target type
     * @param <T> object type
     * @return target object
     */
    public static <T> Optional<T> toObject(byte[] bytes, Class<T> classOfT) {
        if (bytes == null || bytes.length == 0) {
            VisionLog.error(TAG, "param is illegal");
            return Optional.empty();
        }

        // An empty array is rejected above so fromJson is never handed an empty string.
        return fromJson(new String(bytes, StandardCharsets.UTF_8), classOfT);
    }
}
