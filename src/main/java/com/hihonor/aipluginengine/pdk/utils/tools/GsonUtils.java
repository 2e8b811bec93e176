/*
 * Converts between JSON text and Java objects with a default-configured Gson, turning null input
 * and JsonSyntaxException into an empty Optional instead of an exception.
 */
package com.hihonor.aipluginengine.pdk.utils.tools;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.Optional;

/**
 * json解析工具
 */
public final class GsonUtils {
    private static final String TAG = "GsonUtils";

    private GsonUtils() {

    }

    /**
     * 创建json解析工具实例
     */
    public static Gson createInstanceByDefault() {
        // Builds a new Gson on every call; no instance is cached or shared between parse calls.
        return new Gson();
    }

    /**
     * json文本解析转换为具体对象
     *
     * @param jsonStr json文本
     * @param clazz   具体对象
     */
    public static <T> Optional<T> parseStrToObject(String jsonStr, Class<T> clazz) {
        if (jsonStr == null) {
            RunLog.e(TAG, "parseStrToObject jsonStr is null");
            return Optional.empty();
        }
        if (clazz == null) {
            RunLog.e(TAG, "parseStrToObject clazz is null");
            return Optional.empty();
        }
        // Stays null when parsing throws; a null result from fromJson itself is likewise mapped to
        // an empty Optional by ofNullable.
        T resultObj = null;
        try {
            resultObj = createInstanceByDefault().fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException exception) {
            RunLog.e(TAG, "parseStrToObject: JsonSyntaxException", exception);
        }
        return Optional.ofNullable(resultObj);
    }

    /**
     * 具体对象转换为json文本
     *
     * @param obj 具体对象
     */
    public static <T> Optional<String> parseObjectToStr(T obj) {
        if (obj == null) {
            RunLog.e(TAG, "object is null");
            return Optional.empty();
        }
        // Only null input is rejected; any non-null object is serialized with Gson's default
        // settings.
        return Optional.of(createInstanceByDefault().toJson(obj));
    }
}
