/*
 * Converts between Java objects and JSON text through the Gson from GsonEx, and parses JSON text
 * into Gson tree types. Most methods catch parse failures and log them under TAG. Instead of
 * throwing, they return an empty or null result: the Type overload of jsonToBean gives an empty
 * Optional, parseJson gives null, getJsonArray gives an empty array, and fromJsonArray skips the
 * bad element. The Class overload of jsonToBean is the exception and lets JsonSyntaxException
 * reach the caller.
 */
package com.hihonor.searchservice.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * 描述：序列化/反序列化
 *
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    /**
     * Every conversion here goes through this call, so whatever GsonEx configures applies to all
     * of them.
     */
    public static Gson getGson() {
        return GsonEx.getGson();
    }

    /**
     * bean对象转换为json字符串
     *
     * @param bean 对象
     * @return json字符串
     */
    public static <T> String beanToJson(T bean) {
        return getGson().toJson(bean);
    }

    /**
     * json字符串转换为对象
     *
     * @param json json字符串
     * @param cls 对象被反序列化的对象类型
     * @return 对象
     * @throws JsonSyntaxException 反序列化异常
     */
    public static <T> T jsonToBean(String json, Class<T> cls) throws JsonSyntaxException {
        return getGson().fromJson(json, cls);
    }

    /**
     * json字符串转换为对象
     *
     * @param json json字符串
     * @param type 对象被反序列化的类型
     * @return 对象
     */
    public static <T> Optional<T> jsonToBean(String json, Type type) {
        Optional<T> result = Optional.empty();
        // TextUtils.isEmpty also counts whitespace-only text as empty, so "   " returns an empty
        // Optional without parsing.
        if (TextUtils.isEmpty(json)) {
            DSLog.ket(TAG, "TextUtils.isEmpty ");
            return result;
        }
        try {
            // ofNullable covers input such as the literal null, for which Gson yields null, giving
            // an empty Optional.
            result = Optional.ofNullable(getGson().fromJson(json, type));
        } catch (JsonParseException e) {
            // JsonSyntaxException is a subclass of JsonParseException, so malformed text and other
            // parse errors both end here and leave the result empty.
            DSLog.ket(TAG, "JsonSyntaxException in jsonToBean for typeToken");
        }
        return result;
    }

    /**
     * 解析json字符串
     *
     * @param jsonCotent json字符串
     * @return JsonObject对象
     */
    public static JsonObject parseJson(String jsonCotent) {
        if (TextUtils.isEmpty(jsonCotent)) {
            return null;
        }
        JsonObject jsonObject = null;
        try {
            // getAsJsonObject throws IllegalStateException when the top level is not an object, so
            // "[1,2]" returns null just like malformed text.
            jsonObject = (JsonParser.parseString(jsonCotent).getAsJsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            DSLog.ket(TAG, "parseJson err.");
        }
        return jsonObject;
    }

    /**
     * 获取JsonArray数组
     *
     * @param jsonElement json元素
     * @return 类型为cls的集合列表
     */
    public static <T> List<T> fromJsonArray(JsonElement jsonElement, Class<T> cls) {
        if (cls == null || jsonElement == null) {
            return Collections.emptyList();
        }

        Gson gson = getGson();
        JsonArray jsonArray;
        List<T> beanList = new ArrayList<>();
        // A non-array element, such as an object, yields an empty list rather than an error.
        if (jsonElement.isJsonArray()) {
            jsonArray = jsonElement.getAsJsonArray();
            for (JsonElement element : jsonArray) {
                try {
                    // A failing element is logged and skipped. For three elements where the second
                    // cannot map to cls, the list holds two and later indexes shift down by one.
                    beanList.add(gson.fromJson(element, cls));
                } catch (JsonSyntaxException e) {
                    DSLog.e(TAG, "add JsonSyntaxException in fromJsonArray");
                }
            }
        }
        return beanList;
    }

    /**
     * 获取json字符串中的json数组
     *
     * @param valueJson json字符串
     * @return json数组
     */
    public static JsonArray getJsonArray(String valueJson) {
        JsonArray jsonArray = new JsonArray();
        try {
            // Text such as "{}" fails getAsJsonArray, and the empty array created above is
            // returned.
            jsonArray = JsonParser.parseString(valueJson).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            DSLog.dt(TAG, "parse JsonArray fail");
        }
        return jsonArray;
    }
}
