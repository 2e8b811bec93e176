/*
 * Stores and reads single typed values in named SharedPreferences files. Every public method goes
 * through getSharedPreferences and maps an unavailable preferences object to false on writes or to
 * the caller's default on reads. getSharedPreferences switches to the device-protected storage
 * context when one is returned, so values land in device-protected storage, which Android makes
 * readable before the user unlocks the device. Data written under the same name through an
 * ordinary credential-protected context lives in a separate file and is not seen here. Writes use
 * commit, so each store call blocks until the value is written and reports the outcome.
 */
package com.hihonor.aipluginengine.pdk.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.Optional;
import java.util.Set;

/**
 * SharedPreferences 数据获取或存储工具类
 * <p>
 * SharedPreferences用于APP内进行轻量级数据存储。
 */
public final class SpUtils {
    private static final String TAG = "SpUtil";

    private SpUtils() {
    }

    /**
     * 向SP中存入用String类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param storeValue            value
     * @return 是否存储成功
     */
    public static boolean storePrefString(Context context, String sharedPreferencesName, String name,
                                          String storeValue) {
        // orElse(null) turns the empty Optional into a null check, so a null context or failed
        // lookup returns false without touching an editor.
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefString");
            return false;
        }

        // Each call opens its own editor and commits a single key; commit writes synchronously on
        // the calling thread and returns false if the write to disk fails.
        final SharedPreferences.Editor editor = preferences.edit();
        // Passing a null storeValue removes the key, as SharedPreferences treats putString(name,
        // null) as a removal.
        editor.putString(name, storeValue);
        return editor.commit();
    }

    /**
     * 向SP中存入用布尔类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param storeValue            value
     * @return 是否存储成功
     */
    public static boolean storePrefBoolean(Context context, String sharedPreferencesName, String name,
                                           boolean storeValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefBoolean");
            return false;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, storeValue);
        return editor.commit();
    }

    /**
     * 向SP中存入用long类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param storeValue            value
     * @return 是否存储成功
     */
    public static boolean storePrefLong(Context context, String sharedPreferencesName, String name, long storeValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefLong");
            return false;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        // Values are stored with their type; reading this key later through getPrefInt raises
        // ClassCastException, which these getters do not catch.
        editor.putLong(name, storeValue);
        return editor.commit();
    }

    /**
     * 向SP中存入用int类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param storeValue            value
     * @return 是否存储成功
     */
    public static boolean storePrefInt(Context context, String sharedPreferencesName, String name, int storeValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefLong");
            return false;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, storeValue);
        return editor.commit();
    }

    /**
     * 向SP中存入用Set类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param storeValue            value
     * @return 是否存储成功
     */
    public static boolean storePrefSet(Context context, String sharedPreferencesName, String name,
                                       Set<String> storeValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefLong");
            return false;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        // The set is handed to the editor as is, so it should not be changed after this call; a
        // null set removes the key, as with putString and null.
        editor.putStringSet(name, storeValue);
        return editor.commit();
    }

    /**
     * 从SP中获取String类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param defaultValue          默认value
     */
    public static String getPrefString(Context context, String sharedPreferencesName, String name,
                                       String defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefString");
            // A missing key and unavailable preferences look the same to the caller: both yield
            // defaultValue.
            return defaultValue;
        }
        return preferences.getString(name, defaultValue);
    }

    /**
     * 从SP中获取布尔类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param defaultValue          默认value
     */
    public static boolean getPrefBoolean(Context context, String sharedPreferencesName, String name,
                                         boolean defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefBoolean");
            return defaultValue;
        }
        return preferences.getBoolean(name, defaultValue);
    }

    /**
     * 从SP中获取long类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param defaultValue          默认value
     */
    public static long getPrefLong(Context context, String sharedPreferencesName, String name, long defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefLong");
            return defaultValue;
        }
        // defaultValue is returned only when the key is absent; a key stored under another type
        // throws ClassCastException instead.
        return preferences.getLong(name, defaultValue);
    }

    /**
     * 从SP中获取Int类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param defaultValue          默认value
     */
    public static int getPrefInt(Context context, String sharedPreferencesName, String name, int defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefLong");
            return defaultValue;
        }
        return preferences.getInt(name, defaultValue);
    }

    /**
     * 从SP中获取Set类型存储的数据
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @param name                  key
     * @param defaultValue          默认value
     */
    public static Set<String> getPrefSet(Context context, String sharedPreferencesName, String name,
                                         Set<String> defaultValue) {
        final SharedPreferences preferences = getSharedPreferences(context, sharedPreferencesName)
                .orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefSet");
            return defaultValue;
        }
        // The returned set may be the instance held by SharedPreferences, so callers should copy
        // it before modifying it; when the key is absent the caller's own defaultValue object is
        // returned.
        return preferences.getStringSet(name, defaultValue);
    }

    /**
     * 获取SP实例，优先使用设备加密存储上下文
     *
     * @param context               上下文
     * @param sharedPreferencesName sharedPreferences名称
     * @return 返回获取SP实例
     */
    private static Optional<SharedPreferences> getSharedPreferences(Context context,
                                                                    String sharedPreferencesName) {
        // Checked first because createDeviceProtectedStorageContext below would otherwise throw
        // NullPointerException.
        if (context == null) {
            RunLog.e(TAG, "context is null at getSharedPreferences");
            return Optional.empty();
        }
        // If no device-protected context is returned, the method logs a warning and keeps the
        // caller's context, so preferences then come from ordinary storage.
        final Context storageContext = context.createDeviceProtectedStorageContext();
        if (storageContext == null) {
            RunLog.w(TAG, "storageContext is null at getSharedPreferences");
        } else {
            context = storageContext;
        }

        SharedPreferences preferences = null;
        try {
            // MODE_PRIVATE keeps the file readable only by this app's user ID; an
            // IllegalStateException from the lookup is logged and leaves preferences null.
            preferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            RunLog.e(TAG, "getSharedPreferences occur IllegalStateException", e);
        }

        // Each public method maps an empty result here to false or to its default value.
        return Optional.ofNullable(preferences);
    }
}
