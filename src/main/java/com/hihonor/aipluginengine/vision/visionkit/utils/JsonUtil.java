/*
 * Wraps Gson to turn objects into JSON text and back, and to parse text into JsonArray or
 * JsonObject trees. Every call builds a fresh default Gson through getGson, so no configuration or
 * state is shared between calls. The tree parsers swallow parse errors, logging them and returning
 * an empty array or null, while both jsonToBean overloads let JsonSyntaxException reach the
 * caller.
 */
package com.hihonor.aipluginengine.vision.visionkit.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * JsonUtil
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    private JsonUtil() {

    }

    /**
     * getGson
     *
     * @return gson
     */
    public static Gson getGson() {
        // A new default instance is made on each call, with no type adapters or naming policy
        // registered.
        return new Gson();
    }

    /**
     * beanToJson
     *
     * @param bean bean
     * @param <T> T
     * @return string
     */
    public static <T> String beanToJson(T bean) {
        return getGson().toJson(bean);
    }

    /**
     * jsonToBean
     *
     * @param json json
     * @param clazz clazz
     * @param <T> T
     * @return T
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) throws JsonSyntaxException {
        return getGson().fromJson(json, clazz);
    }

    /**
     * jsonToBean
     *
     * @param json json
     * @param type type
     * @param <T> T
     * @return T
     */
    public static <T> T jsonToBean(String json, Type type) throws JsonSyntaxException {
        return getGson().fromJson(json, type);
    }

    /**
     * fromJsonArray
     *
     * @param json json
     * @param clazz clazz
     * @param <T> T
     * @return List
     */
    public static <T> List<T> fromJsonArray(JsonElement json, Class<T> clazz) {
        // A null element or class gives the immutable empty list, while a non-array element gives
        // a new empty ArrayList, so only the latter can be added to.
        if (clazz == null || json == null) {
            return Collections.emptyList();
        }
        List<T> list = new ArrayList<>();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            Iterator<JsonElement> iterator = array.iterator();
            Gson gson = getGson();
            while (iterator.hasNext()) {
                JsonElement jsonElement = iterator.next();
                try {
                    @SuppressWarnings("unchecked")
                    T ele = (T) gson.fromJson(jsonElement, (Class<Object>) clazz);
                    list.add(ele);
                } catch (JsonSyntaxException e) {
                    RunLog.e(TAG, "add JsonSyntaxException in fromJsonArray");
                }
            }
        }
        return list;
    }

    /**
     * getJsonArray
     *
     * @param jsonString jsonString
     * @return JsonArray
     */
    public static JsonArray getJsonArray(String jsonString) {
        // Starts as an empty array, so a failed parse, or a root that is not an array (where
        // getAsJsonArray throws IllegalStateException), still returns a usable empty JsonArray.
        JsonArray jsonArray = new JsonArray();
        try {
            jsonArray = JsonParser.parseString(jsonString).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            RunLog.e(TAG, "parse JsonArray fail");
        }
        return jsonArray;
    }

    /**
     * parseJson
     *
     * @param jsonString jsonString
     * @return JsonObject
     */
    public static JsonObject parseJson(String jsonString) {
        // Unlike getJsonArray, failure here yields null, so callers must check the result; "[1]"
        // parses but is not an object, so it also gives null.
        JsonObject result = null;
        try {
            result = JsonParser.parseString(jsonString).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            RunLog.e(TAG, "parseJson err.");
        }
        return result;
    }
}
