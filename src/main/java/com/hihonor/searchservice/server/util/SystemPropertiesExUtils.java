/*
 * Thin wrappers over SystemPropertiesEx that turn a RuntimeException into a fallback instead of
 * letting it reach the caller. The readers log the failure and return the supplied default, while
 * set only logs it.
 */
package com.hihonor.searchservice.server.util;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.searchservice.logger.DSLog;

public final class SystemPropertiesExUtils {
    private static final String TAG = "SystemPropertiesExUtils";

    /**
     * The one reader without a default: a failure returns the empty string and, unlike the other
     * methods, is not logged.
     */
    public static String get(String key) {
        try {
            return SystemPropertiesEx.get(key);
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String get(String key, String defaultValue) {
        try {
            return SystemPropertiesEx.get(key, defaultValue);
        } catch (RuntimeException e) {
            DSLog.et(TAG, e.getMessage());
        }
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return SystemPropertiesEx.getInt(key, defaultValue);
        } catch (RuntimeException e) {
            DSLog.et(TAG, e.getMessage());
        }
        return defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            return SystemPropertiesEx.getBoolean(key, defaultValue);
        } catch (RuntimeException e) {
            DSLog.et(TAG, e.getMessage());
        }
        return defaultValue;

    }

    public static long getLong(String key, long defaultValue) {
        try {
            return SystemPropertiesEx.getLong(key, defaultValue);
        } catch (RuntimeException e) {
            DSLog.et(TAG, e.getMessage());

        }
        return defaultValue;
    }

    /**
     * A failed write is logged only. Callers get no signal, so they must read the property back if
     * they need to know it was set.
     */
    public static void set(String key, String val) {
        try {
            SystemPropertiesEx.set(key, val);
        } catch (RuntimeException e) {
            DSLog.et(TAG, e.getMessage());
        }
    }
}
