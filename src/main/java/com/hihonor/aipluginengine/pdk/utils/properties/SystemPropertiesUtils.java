/*
 * Reads an Android system property by reflection on a platform class. It returns the caller's
 * default when the class or method can't be used, when the call throws, or when the property comes
 * back empty.
 */
package com.hihonor.aipluginengine.pdk.utils.properties;

import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * system property util
 *
 */
public final class SystemPropertiesUtils {
    private SystemPropertiesUtils() {
    }

    public static String getProp(String prop, String def) {
        try {
            Class<?> clazz = Class.forName("com.hihonor.android.os.SystemPropertiesEx");
            Method method = clazz.getDeclaredMethod("get", String.class, String.class);
            Object obj = clazz.newInstance();
            String defValue = (String) method.invoke(obj, prop, def);
            // An empty result counts as unset, so getProp("x", "0") returns "0" rather than "".
            if (!TextUtils.isEmpty(defValue)) {
                return defValue;
            } else {
                return def;
            }
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException e) {
            // RunLog reads its own debug flag through this method, so this failure path also runs
            // while RunLog is still starting up.
            RunLog.e("SystemPropertiesUtils", "getProp exception: " + e.getClass().getSimpleName(), e);
            return def;
        }
    }
}
