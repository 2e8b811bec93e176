/*
 * Converts JSON text to objects and objects to JSON text, using a new default Gson for each call.
 * Null arguments and JSON parse failures are logged and returned as an empty Optional instead of
 * being thrown.
 */
package com.hihonor.intellianalytics.utils.tools;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;

/**
 * gson工具类
 *
 */
public final class GsonUtils {
    private static final String TAG = "GsonUtils";

    private GsonUtils() {}

    /**
     * 实例化Gson对象
     *
     * @return Gson
     */
    public static Gson createInstanceByDefault() {
        // Creates a new default-configured instance on each call, so no Gson state is shared
        // between calls.
        return new Gson();
    }

    /**
     * json文本转指定对象
     *
     * @param jsonStr 字符串文本
     * @param clazz 类
     * @param <T> T
     * @return Optional<T>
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

        // Stays null when parsing fails. Gson also returns null for empty input, so both cases end
        // as Optional.empty().
        T t = null;
        try {
            t = createInstanceByDefault().fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException | NumberFormatException except) {
            RunLog.e(TAG, "parseStrToObject Exception: " + except.getMessage());
        }

        return Optional.ofNullable(t);
    }

    /**
     * 指定类型转JSON文本
     *
     * @param object 指定类型
     * @param <T> T
     * @return Optional<String>
     */
    public static <T> Optional<String> parseObjectToStr(T object) {
        if (object == null) {
            RunLog.e(TAG, "object is null");
            return Optional.empty();
        }
        String jsonStr = createInstanceByDefault().toJson(object);
        return Optional.of(jsonStr);
    }
}
