package com.hihonor.voicekit.nlu.utils.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.hihonor.voicekit.nlu.LogUtil;
import com.hihonor.voicekit.nlu.analyzer.utils.json.InnerJsonException;
import com.hihonor.voicekit.nlu.utils.json.InnerJsonArray;
import com.hihonor.voicekit.nlu.utils.json.InnerJsonObject;

import java.util.Collection;

/**
 * Util for json
 *
 */
public abstract class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * string to json object
     *
     * @param source string data
     * @return json object
     * @throws InnerJsonException
     */
    public static InnerJsonObject stringToJSONObj(String source) throws InnerJsonException {
        // Throws InnerJsonException on malformed input rather than returning null, unlike
        // parseJson and jsonToBean below.
        return new InnerJsonObject(source);
    }

    /**
     * Check whether JsonArray is empty.
     *
     * @param arry to be checked JsonArray
     * @return true:JsonArray is empty
     *         false:JsonArray is not empty
     */
    public static boolean isEmpty(InnerJsonArray arry) {
        // A null array counts as empty, so callers can skip their own null check.
        return arry == null || arry.length() == 0;
    }

    /**
     * Check whether JsonArray is not empty.
     *
     * @param arry to be checked JsonArray
     * @return true:JsonArray is not empty
     *         false:JsonArray is empty
     */
    public static boolean isNotEmpty(InnerJsonArray arry) {
        return !isEmpty(arry);
    }

    /**
     * Check whether JsonObject is empty.
     *
     * @param jsonObj to be check JsonObject
     * @return true:JsonObject is empty
     *         false:JsonObject is not empty
     */
    public static boolean isEmpty(InnerJsonObject jsonObj) {
        // A null object counts as empty, so callers can skip their own null check.
        return jsonObj == null || jsonObj.length() == 0;
    }

    /**
     * Check whether JsonObject is not empty.
     *
     * @param jsonObj to be check JsonObject
     * @return true:JsonObject is not empty
     *         false:JsonObject is empty
     */
    public static boolean isNotEmpty(InnerJsonObject jsonObj) {
        return !isEmpty(jsonObj);
    }

    /**
     * Convert a collection to a JsonArray
     *
     * @param targetList a collection
     * @return JsonArray object
     * @throws InnerJsonException
     */
    public static InnerJsonArray toJsonArray(Collection<?> targetList) throws InnerJsonException {
        // Null or empty input yields an empty array, never null.
        InnerJsonArray array = new InnerJsonArray();
        if (targetList != null && !targetList.isEmpty()) {
            for (Object t : targetList) {
                // Elements are stored as their toString() text, so numbers and nested beans lose
                // their type; a null element throws NullPointerException here.
                array.put(t.toString());
            }
        }
        return array;
    }

    /**
     * Convert a javabean object to a json string
     *
     * @param object javabean object
     * @param <T>    generic type
     * @return json string
     */
    public static <T> String beanToJson(T object) {
        // A fresh Gson per call keeps the method stateless at the cost of rebuilding its adapters
        // each time.
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Convert a json string to a javabean object
     *
     * @param json  json string
     * @param clazz specified type
     * @param <T>   generic type
     * @return javabean object
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        // Returns null when the JSON is malformed, and also when Gson yields null for null or
        // empty input.
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtil.error(TAG, "jsonToBean err.");
        }
        return t;
    }

    /**
     * Parse a json string into a JsonObject
     *
     * @param jsonData json string
     * @return json data object or null
     */
    public static JsonObject parseJson(String jsonData) {
        JsonObject jsonObj = null;
        try {
            // IllegalStateException from getAsJsonObject covers valid JSON whose root is an array
            // or a primitive.
            JsonElement jsonElement = JsonParser.parseString(jsonData);
            jsonObj = jsonElement.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            LogUtil.error(TAG, "parseJson err.");
        }
        // Null on any parse failure or non-object root, so callers must check before use.
        return jsonObj;
    }
}
