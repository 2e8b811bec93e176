package com.hihonor.voicekit.nlu.analyzer.utils.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.hihonor.voicekit.nlu.analyzer.LogUtil;
import com.hihonor.voicekit.nlu.analyzer.utils.json.InnerJsonArray;
import com.hihonor.voicekit.nlu.analyzer.utils.json.InnerJsonException;
import com.hihonor.voicekit.nlu.analyzer.utils.json.InnerJsonObject;

import java.util.Collection;

/**
 * json处理类，用于处理/解析JsonObject/JsonArray对象。
 */
public abstract class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * Wraps the text directly; malformed input surfaces as InnerJsonException to the caller rather
     * than being logged here.
     */
    public static InnerJsonObject stringToJSONObj(String text) throws InnerJsonException {
        return new InnerJsonObject(text);
    }

    /**
     * Is json array empty boolean
     * 判断一个JSONArray对象是否为空，true:空，否则非空。
     *
     * @param arry the arry
     * @return the boolean
     */
    public static boolean isEmpty(InnerJsonArray arry) {
        // A null array counts as empty, so callers need no separate null check.
        return arry == null || arry.length() == 0;
    }

    /**
     * Is json array not empty boolean
     * 判断一个JSONArray对象是否不为空。
     *
     * @param arry the arry
     * @return the boolean
     */
    public static boolean isNotEmpty(InnerJsonArray arry) {
        return !isEmpty(arry);
    }

    /**
     * Is empty map boolean
     * 判断一个InnerJsonObject对象是否为空。
     *
     * @param jsonObj the json obj
     * @return the boolean
     */
    public static boolean isEmpty(InnerJsonObject jsonObj) {
        // As with arrays, null is treated the same as an object with zero keys.
        return jsonObj == null || jsonObj.length() == 0;
    }

    /**
     * Is obj not empty boolean
     * 判断一个InnerJsonObject对象是否不为空。
     *
     * @param jsonObj the json obj
     * @return the boolean
     */
    public static boolean isNotEmpty(InnerJsonObject jsonObj) {
        return !isEmpty(jsonObj);
    }

    /**
     * Convert to JSON array json array
     * 将一个List对象转换为一个JSONArray对象。
     *
     * @param targetList the target list
     * @return the json array
     * @throws InnerJsonException the json exception
     */
    public static InnerJsonArray toJsonArray(Collection<?> targetList) throws InnerJsonException {
        // Always returns a non-null array; a null or empty collection yields an empty array.
        InnerJsonArray array = new InnerJsonArray();
        if (targetList != null && !targetList.isEmpty()) {
            for (Object o : targetList) {
                // Every element is stored as its toString() form, so numbers and nested objects
                // lose their type; a null element throws NullPointerException here.
                array.put(o.toString());
            }
        }
        return array;
    }

    /**
     * Bean to json string
     *
     * @param object the bean
     * @param <T> the bean type
     * @return the json string
     */
    public static <T> String beanToJson(T object) {
        // A fresh Gson per call keeps the method stateless; Gson omits null fields by default.
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Json to bean
     *
     * @param json the json string
     * @param clazz the bean class
     * @param <T> the bean type
     * @return the bean, null if the json is malformed
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        // Stays null when the JSON is malformed, so callers must null-check the result.
        T t = null;
        try {
            Gson gson = new Gson();
            // Only JsonSyntaxException is caught; a null or empty string makes Gson return null
            // rather than throw.
            t = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtil.error(TAG, "jsonToBean err.");
        }
        return t;
    }

    /**
     * Parse JSON to JsonObject
     *
     * @param json JSON字符串
     * @return 解析后的JsonObject对象，null表示解析失败
     */
    public static JsonObject parseJson(String json) {
        JsonObject jsonObject = null;
        try {
            // getAsJsonObject throws IllegalStateException when the root is an array or primitive,
            // which is why it is caught alongside parse errors.
            jsonObject = JsonParser.parseString(json).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            LogUtil.error(TAG, "parseJson err.");
        }
        return jsonObject;
    }
}
