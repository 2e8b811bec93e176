/*
 * Wraps SharedPreferences access by file name: each method opens the named file in MODE_PRIVATE
 * and reads, writes or clears one value or the whole file. Reads return the caller's default when
 * the key is absent. Most writes use Editor.commit, which writes synchronously and reports
 * success. removePreference uses apply and returns nothing, and remove discards its commit result.
 * Nothing is cached between calls, and every method dereferences context, except remove when given
 * an empty key.
 */
package com.hihonor.searchservice.server.util;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public final class SharedPrefsUtils {

    private SharedPrefsUtils() {
    }

    /**
     * Returns the file's full key-to-value map, whose values may be of mixed types, or an empty
     * map when the file holds nothing.
     */
    public static Map<String, ?> getAllKey(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, MODE_PRIVATE).getAll();
    }

    /**
     * keyValue stays null only if getSharedPreferences returned null. Otherwise an absent key
     * gives defaultValue, which may itself be null.
     */
    public static String getStringPreference(Context context, String prefsName, String key,
            String defaultValue) {
        String keyValue = null;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            keyValue = prefs.getString(key, defaultValue);
        }
        return keyValue;
    }

    /**
     * As with the other typed getters, a key stored under a different type makes the typed read
     * throw ClassCastException, which is not caught here.
     */
    public static boolean getBooleanPreference(Context context, String prefsName, String key,
            boolean defaultValue) {
        boolean keyValue = defaultValue;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            keyValue = prefs.getBoolean(key, defaultValue);
        }
        return keyValue;
    }

    /**
     * Returns false when prefs is null or the commit fails. The commit blocks until the value is
     * written.
     */
    public static boolean setBooleanPreference(Context context, String prefsName, String key,
            boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        boolean result = false;
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static boolean setStringPreference(Context context, String prefsName, String key,
            String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        boolean result = false;
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putString(key, value);
            result = editor.commit();
        }
        return result;

    }

    public static boolean setLongPreference(Context context, String prefsName, String key,
            long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        boolean result = false;
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putLong(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Clears every key but writes asynchronously through apply, so the caller learns nothing about
     * the result. clearPreference gives the same effect with a commit result.
     */
    public static void removePreference(Context context, String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Null or empty keys return before context is touched. The commit result is ignored, so a
     * failed removal goes unnoticed.
     */
    public static void remove(Context context, String prefsName, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static int getIntPreference(Context context, String prefsName, String key,
            int defaultValue) {
        int keyValue = defaultValue;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            keyValue = prefs.getInt(key, defaultValue);
        }
        return keyValue;
    }

    public static boolean setIntPreference(Context context, String prefsName, String key,
            int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        boolean result = false;
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static long getLongPreference(Context context, String prefsName, String key,
            long defaultValue) {
        long keyValue = defaultValue;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            keyValue = prefs.getLong(key, defaultValue);
        }
        return keyValue;
    }

    public static float getFloatPreference(Context context, String prefsName, String key,
                                           float defaultValue) {
        float keyValue = defaultValue;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            keyValue = prefs.getFloat(key, defaultValue);
        }
        return keyValue;
    }

    /**
     * The returned set may be the instance held by SharedPreferences, so callers that modify it
     * should copy it first.
     */
    public static Set<String> getSetPreference(Context context, String prefsName, String key,
            Set<String> defaultValue) {
        Set<String> keyValue = defaultValue;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            keyValue = prefs.getStringSet(key, defaultValue);
        }
        return keyValue;
    }

    /**
     * Returns commit's success flag, or false if prefs is null.
     */
    public static boolean setSetPreference(Context context, String prefsName, String key,
            Set<String> value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        boolean result = false;
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putStringSet(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Same effect as removePreference, but it commits synchronously and returns whether the clear
     * was written.
     */
    public static boolean clearPreference(Context context, String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        boolean result = false;
        if (null != prefs) {
            Editor editor = prefs.edit();
            editor.clear();
            result = editor.commit();
        }
        return result;
    }
}
