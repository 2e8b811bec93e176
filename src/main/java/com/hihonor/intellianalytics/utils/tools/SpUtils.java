package com.hihonor.intellianalytics.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;
import java.util.Set;

/**
 * 封装了一些常用SP操作
 */
public final class SpUtils {
    private static final String TAG = "SpUtil";

    private SpUtils() {}

    /**
     * store String.
     *
     * @param context context
     * @param spName  spName
     * @param key     key
     * @param value   value
     * @return whether the commit succeeded
     */
    public static boolean storePrefString(Context context, String spName, String key, String value) {
        // Every store method writes with commit(), which blocks until the write hits disk, and
        // returns false if there are no preferences or the write fails.
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefString");
            return false;
        }

        // A new editor is made for each call, so each write is its own commit, and a run of calls
        // is not atomic as a group.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * store Boolean.
     *
     * @param context context
     * @param spName  spName
     * @param key     key
     * @param value   value
     * @return whether the commit succeeded
     */
    public static boolean storePrefBoolean(Context context, String spName, String key, boolean value) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefBoolean");
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * store Long.
     *
     * @param context context
     * @param spName  spName
     * @param key     key
     * @param value   value
     * @return whether the commit succeeded
     */
    public static boolean storePrefLong(Context context, String spName, String key, long value) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefLong");
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * store Int.
     *
     * @param context context
     * @param spName  spName
     * @param key     key
     * @param value   value
     * @return whether the commit succeeded
     */
    public static boolean storePrefInt(Context context, String spName, String key, int value) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefInt");
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * store String Set.
     *
     * @param context context
     * @param spName  spName
     * @param key     key
     * @param value   value
     * @return whether the commit succeeded
     */
    public static boolean storePrefSet(Context context, String spName, String key, Set<String> value) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at storePrefSet");
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        return editor.commit();
    }

    /**
     * get String.
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue defaultValue
     */
    public static String getPrefString(Context context, String spName, String key, String defaultValue) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        // If the preferences cannot be opened, the caller's default is returned, so a failure
        // looks the same as a missing key.
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefString");
            return defaultValue;
        }

        // If the key holds a value of a different type, getString throws ClassCastException, and
        // this method does not catch it. The same holds for the other getters.
        return preferences.getString(key, defaultValue);
    }

    /**
     * get Boolean.
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue defaultValue
     */
    public static boolean getPrefBoolean(Context context, String spName, String key, boolean defaultValue) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefBoolean");
            return defaultValue;
        }

        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * get Long.
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue defaultValue
     */
    public static long getPrefLong(Context context, String spName, String key, long defaultValue) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefLong");
            return defaultValue;
        }

        return preferences.getLong(key, defaultValue);
    }

    /**
     * get Int.
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue defaultValue
     */
    public static int getPrefInt(Context context, String spName, String key, int defaultValue) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefInt");
            return defaultValue;
        }

        return preferences.getInt(key, defaultValue);
    }

    /**
     * get String Set.
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue defaultValue
     */
    public static Set<String> getPrefSet(Context context, String spName, String key, Set<String> defaultValue) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at getPrefSet");
            return defaultValue;
        }

        // The returned set must not be changed by the caller. Android requires a copy to be made
        // before any changes.
        return preferences.getStringSet(key, defaultValue);
    }

    /**
     * clear preferences by spName
     *
     * @param context context
     * @param spName  spName
     */
    public static boolean clear(Context context, String spName) {
        Optional<SharedPreferences> optionalPref = getSharedPreferences(context, spName);
        SharedPreferences preferences = optionalPref.orElse(null);
        if (preferences == null) {
            RunLog.e(TAG, "preferences is null at clear");
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in the named file, which for the configuration files means all values
        // of that process.
        editor.clear();
        return editor.commit();
    }

    private static Optional<SharedPreferences> getSharedPreferences(Context context, String spName) {
        // A null context gives an empty result, so callers either write nothing or get their
        // default value.
        if (context == null) {
            RunLog.e(TAG, "context is null at getSharedPreferences");
            return Optional.empty();
        }

        // Uses device-protected storage, so values can be read before the user first unlocks the
        // device. They are kept apart from data in the default credential-protected storage.
        Context storageContext = context.createDeviceProtectedStorageContext();
        // Falls back to the normal context if no device-protected context is available.
        if (storageContext == null) {
            RunLog.w(TAG, "storageContext is null at getSharedPreferences");
            storageContext = context;
        }

        SharedPreferences sharedPreferences = null;
        try {
            // Opening preferences can throw IllegalStateException, for example while credential
            // storage is still locked. That case is turned into an empty result.
            sharedPreferences = storageContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            RunLog.e(TAG, "getSharedPreferences occur IllegalStateException");
        }

        return Optional.ofNullable(sharedPreferences);
    }
}
