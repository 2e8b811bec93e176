/*
 * Wraps Android SharedPreferences behind static get, set, remove, clear and read-all calls keyed
 * by a preferences file name. Each call opens the private-mode file through getSharedPreference
 * with the Context from EnvUtil. That yields an empty Optional when there is no context or the
 * name is empty, and callers then get a default or false. Reads and writes pick the typed accessor
 * from the runtime type of the value passed in. Writes use commit, so the returned boolean
 * reflects whether the write reached storage.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * sharedPreferences工具
 */
public final class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";

    private SharedPreferencesUtil() {
    }

    /**
     * sp 取值
     *
     * @param sharedPreferencesName sharedPreferencesName
     * @param key 键
     * @param defval 默认值
     * @return Object
     */
    public static Object getPreference(String sharedPreferencesName, String key,
                                       Object defval) {
        // Invalid input returns Boolean false, not defval, so a caller expecting the default's
        // type gets a Boolean here.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(sharedPreferencesName)
                || defval == null) {
            DSLog.wt(TAG, "input maybe null while getPreference");
            return false;
        }
        SharedPreferences sp = getSharedPreference(EnvUtil.getInstance().getContext(),
                sharedPreferencesName).orElse(null);
        if (sp == null) {
            return defval;
        }
        // The runtime type of defval selects the getter: an Integer default reads an int, a Long a
        // long, a String a String. A Set default is treated as a set of strings. An unsupported
        // type returns defval without reading.
        if (defval instanceof Integer) {
            return sp.getInt(key, (Integer) defval);
        }
        if (defval instanceof Long) {
            return sp.getLong(key, (Long) defval);
        }
        if (defval instanceof Float) {
            return sp.getFloat(key, (Float) defval);
        }
        if (defval instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defval);
        }
        if (defval instanceof Set) {
            return sp.getStringSet(key, (Set<String>) defval);
        }
        if (defval instanceof String) {
            return sp.getString(key, (String) defval);
        }
        DSLog.wt(TAG, "not support get type " + defval.getClass());
        return defval;
    }

    /**
     * sp 存值
     *
     * @param sharedPreferencesName sharedPreferencesName
     * @param key 键
     * @param val 值
     * @return 是否保存成功
     */
    public static boolean setPreference(String sharedPreferencesName, String key,
                                        Object val) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(sharedPreferencesName) || val == null) {
            DSLog.wt(TAG, "input maybe null while setPreference");
            return false;
        }
        SharedPreferences.Editor editor = getSharedPreference(EnvUtil.getInstance().getContext(),
                sharedPreferencesName).map(SharedPreferences::edit).orElse(null);
        if (editor == null) {
            return false;
        }
        // Same type dispatch as getPreference; an unsupported type returns false before anything
        // is staged in the editor.
        if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Set) {
            editor.putStringSet(key, (Set<String>) val);
        } else if (val instanceof String) {
            editor.putString(key, (String) val);
        } else {
            DSLog.wt(TAG, "not support set type " + val.getClass());
            return false;
        }
        // commit writes synchronously and returns whether the change was persisted.
        return editor.commit();
    }

    /**
     * Returns every stored entry of the file, or an empty map when the file cannot be opened.
     */
    public static Map<String, ?> getAllMap(String sharedPreferencesName) {
        return getSharedPreference(EnvUtil.getInstance().getContext(),
                sharedPreferencesName).map(SharedPreferences::getAll).orElse(
                Collections.emptyMap());
    }

    /**
     * Removes one key and commits; an empty key or a file that cannot be opened returns false.
     */
    public static boolean remove(String sharedPreferencesName, String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return getSharedPreference(EnvUtil.getInstance().getContext(),
                sharedPreferencesName).map(sp -> sp.edit().remove(key).commit()).orElse(false);
    }

    /**
     * Deletes every entry of the file and commits; returns false when the file cannot be opened or
     * the commit fails.
     */
    public static boolean clearPreference(String sharedPreferencesName) {
        return getSharedPreference(EnvUtil.getInstance().getContext(),
                sharedPreferencesName).map(sp -> sp.edit().clear().commit()).orElse(false);
    }

    private static Optional<SharedPreferences> getSharedPreference(Context context,
                                                                   String sharedPreferencesName) {
        if (context == null || TextUtils.isEmpty(sharedPreferencesName)) {
            return Optional.empty();
        }
        return Optional.ofNullable(context.getSharedPreferences(sharedPreferencesName,
                Context.MODE_PRIVATE));
    }
}
