/*
 * Reads Android system properties by looking up android.os.SystemProperties at run time and
 * invoking its static get or getBoolean methods. Each overload catches the four checked reflection
 * exceptions and logs them. It then falls back to its own result: null for both String overloads,
 * and defaultValue for the boolean one.
 */
package com.hihonor.searchservice.server.util;

import com.hihonor.searchservice.logger.DSLog;

import java.lang.reflect.InvocationTargetException;

public class ReflectionUtils {

    private static final String TAG = "ReflectionUtils";

    public static String getSystemProperty(String key) {
        String value = null;
        Class<?> clazz;
        try {
            clazz = Class.forName("android.os.SystemProperties");
            // Passing clazz as the receiver works because the method is static, so invoke ignores
            // the target. Returns null when reflection fails or the result is not a String.
            Object obj = clazz.getMethod("get", String.class).invoke(clazz, key);
            if (obj instanceof String) {
                value = (String) obj;
            }
        } catch (IllegalAccessException e) {
            DSLog.et(TAG, "getSystemProperty has IllegalAccessException, msg:%s", e.getMessage());
        } catch (InvocationTargetException e) {
            DSLog.et(TAG, "getSystemProperty has InvocationTargetException, msg:%s", e.getMessage());
        } catch (NoSuchMethodException e) {
            DSLog.et(TAG, "getSystemProperty has NoSuchMethodException, msg:%s", e.getMessage());
        } catch (ClassNotFoundException e) {
            DSLog.et(TAG, "getSystemProperty has ClassNotFoundException, msg:%s", e.getMessage());
        }
        return value;
    }

    /**
     * Unlike the boolean overload, a reflection failure here gives null rather than def. def only
     * reaches the caller through SystemProperties itself, when the key is unset.
     */
    public static String getSystemProperty(String key, String def) {
        String value = null;
        Class<?> clazz;
        try {
            clazz = Class.forName("android.os.SystemProperties");
            Object obj = clazz.getMethod("get", String.class, String.class).invoke(clazz, key, def);
            if (obj instanceof String) {
                value = (String) obj;
            }
        } catch (IllegalAccessException e) {
            DSLog.et(TAG, "getSystemProperty has IllegalAccessException, msg:%s", e.getMessage());
        } catch (InvocationTargetException e) {
            DSLog.et(TAG, "getSystemProperty has InvocationTargetException, msg:%s", e.getMessage());
        } catch (NoSuchMethodException e) {
            DSLog.et(TAG, "getSystemProperty has NoSuchMethodException, msg:%s", e.getMessage());
        } catch (ClassNotFoundException e) {
            DSLog.et(TAG, "getSystemProperty has ClassNotFoundException, msg:%s", e.getMessage());
        }
        return value;
    }

    public static boolean getSystemProperty(String key, boolean defaultValue) {
        Class<?> clazz;
        // Starting from defaultValue means every caught failure, and any non-Boolean result,
        // returns the caller's default.
        boolean value = defaultValue;
        try {
            clazz = Class.forName("android.os.SystemProperties");
            Object obj =
                    clazz.getMethod("getBoolean", String.class, boolean.class).invoke(clazz, key,
                            defaultValue);
            if (obj instanceof Boolean) {
                value = (Boolean) obj;
            }
        } catch (IllegalAccessException e) {
            DSLog.et(TAG, "getSystemProperty has IllegalAccessException, msg:%s", e.getMessage());
        } catch (InvocationTargetException e) {
            DSLog.et(TAG, "getSystemProperty has InvocationTargetException, msg:%s", e.getMessage());
        } catch (NoSuchMethodException e) {
            DSLog.et(TAG, "getSystemProperty has NoSuchMethodException, msg:%s", e.getMessage());
        } catch (ClassNotFoundException e) {
            DSLog.et(TAG, "getSystemProperty has ClassNotFoundException, msg:%s", e.getMessage());
        }
        return value;
    }


}
