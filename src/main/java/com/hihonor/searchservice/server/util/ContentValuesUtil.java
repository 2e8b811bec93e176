package com.hihonor.searchservice.server.util;

import android.content.ContentValues;

/**
 * 获取ContentValues参数数据
 */
public class ContentValuesUtil {
    private ContentValuesUtil() {
        // do nothing
    }

    /**
     * 获取String数据
     *
     * @param values ContentValues数据
     * @param key 键
     * @param defaultStr 默认值
     * @return 键对应的值，不存在或为null时返回默认值
     */
    public static String getAsString(ContentValues values, String key, String defaultStr) {
        if (!values.containsKey(key)) {
            return defaultStr;
        }
        // The key can be present with a null value, so presence alone does not avoid the default.
        return values.getAsString(key) != null ? values.getAsString(key) : defaultStr;
    }

    /**
     * 获取int 数据
     *
     * @param values ContentValues数据
     * @param key 键
     * @param defaultValue 默认值
     * @return 键对应的值，不存在或为null时返回默认值
     */
    public static int getAsInteger(ContentValues values, String key, int defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        }
        // The conversion runs twice. A value that cannot be converted also gives null, which
        // yields the default.
        return values.getAsInteger(key) != null ? values.getAsInteger(key) : defaultValue;
    }

    /**
     * 获取float 数据
     *
     * @param values ContentValues数据
     * @param key 键
     * @param defaultValue 默认值
     * @return 键对应的值，不存在或为null时返回默认值
     */
    public static float getAsFloat(ContentValues values, String key, float defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        }
        return values.getAsFloat(key) != null ? values.getAsFloat(key) : defaultValue;
    }

    /**
     * 获取long 数据
     *
     * @param values ContentValues数据
     * @param key 键
     * @param defaultValue 默认值
     * @return 键对应的值，不存在或为null时返回默认值
     */
    public static long getAsLong(ContentValues values, String key, long defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        }
        return values.getAsLong(key) != null ? values.getAsLong(key) : defaultValue;
    }

    /**
     * 获取double 数据
     *
     * @param values ContentValues数据
     * @param key 键
     * @param defaultValue 默认值
     * @return 键对应的值，不存在或为null时返回默认值
     */
    public static double getAsDouble(ContentValues values, String key, double defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        }
        return values.getAsDouble(key) != null ? values.getAsDouble(key) : defaultValue;
    }
}
