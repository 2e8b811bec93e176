/*
 * Reads an Android system property by reflectively calling get(key, default) on a platform
 * SystemPropertiesEx instance. It falls back to the caller's default when the value is empty or
 * the reflective call fails.
 */
package com.hihonor.intellianalytics.utils.properties;

import android.text.TextUtils;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 系统属性获取工具类
 *
 */
public final class SystemPropertiesUtils {
    private SystemPropertiesUtils() {
    }

    /**
     * 获取指定系统属性的值
     *
     * @param key          安卓属性key
     * @param defaultValue 默认值
     * @return key对应的值
     */
    public static String getProp(String key, String defaultValue) {
        try {
            // 使用反射的方法获取系统属性
            Class<?> sp = Class.forName("com.hihonor.android.os.SystemPropertiesEx");
            Method getMethod = sp.getDeclaredMethod("get", String.class, String.class);
            Object instance = sp.newInstance();
            String value = (String) getMethod.invoke(instance, key, defaultValue);
            // A null or empty value is treated as unset and replaced by the default.
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException e) {
            // Failures are logged and fall through to the default below.
            RunLog.e("SystemPropertiesUtils", "getProp exception: " + e.getClass().getSimpleName(), e);
        }
        return defaultValue;
    }
}
