/*
 * Helpers for a data clone step that check whether a database table, a shared-preferences key or a
 * file already holds data, read and write typed shared-preference values, and report device facts.
 * Database checks go through ContentParseDbManager with the context from EnvUtil, and the
 * preference helpers go through SharedPrefsUtils. insertSp calls isKvDataExists for each key, so
 * an incoming value replaces any local one. getMagicOsVersion parses the string from
 * getRomVersion, and getLanguageAndCountryCode reduces the default locale to one of two tags,
 * which FileUtil uses to pick a language block. All members are static and the constructor is
 * private.
 */
package com.hihonor.searchservice.server.clone.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.LocaleList;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.os.Build;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.data.KvItemBean;
import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;
import com.hihonor.searchservice.server.util.SharedPrefsUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * CloneUtil
 */
public class CloneUtil {
    private static final String TAG = "CloneUtil";
    /**
     * The Str empty.
     */
    //缺省值
    private static final String STR_EMPTY = "";

    private static final int DEFAULT_VALUE = 0;

    /**
     * Fallbacks that querySp returns for a missing int, long or float key, so a stored -1 cannot
     * be told apart from an absent key.
     */
    private static final int INVALID = -1;

    private static final long INVALID_LONG = -1L;

    private static final float INVALID_FLOAT = -1.0F;

    /**
     * Type names matched exactly and case-sensitively against the type argument of querySp and the
     * KvItemBean type in insertSp.
     */
    private static final String INT_TYPE = "int";
    //数据类型 字符串
    private static final String STRING_TYPE = "string";
    //数据类型 字符串集合
    private static final String STRING_SET_TYPE = "string_set";
    //数据类型 boolean
    private static final String BOOLEAN_TYPE = "boolean";
    // 数据类型 float
    private static final String FLOAT_TYPE = "float";
    // 数据类型 long
    private static final String LONG_TYPE = "long";

    private static final String DOUBLE_TYPE = "double";

    /**
     * getLanguageAndCountryCode only ever returns one of these two tags.
     */
    private static final String ZH_CN = "zh-CN";
    //英语
    private static final String EN_US = "en-US";

    //中文
    private static final String ZH = "zh";

    /**
     * Language codes that, besides zh, map to the zh-CN tag.
     */
    private static final String BO = "bo";

    private static final String UG = "ug";

    /**
     * Returned by getMagicOsVersion when the ROM string has no second word, that word has no dot,
     * or its digits cannot be parsed.
     */
    private static final int ERROR_VERSION_CODE_FLAG = -1;

    private CloneUtil() {
    }

    /**
     * 查询表中数据是否存在
     *
     * @param tableName 表名
     * @return 表中有数据返回true
     */
    public static boolean isDbDataExists(String tableName) {
        boolean result = false;
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }

        // 表名无法参数化，按标识符加引号转义
        String sql = "SELECT * FROM \"" + tableName.replace("\"", "\"\"") + "\"";
        // Only the first row is fetched: any row makes the result true, while a null cursor or an
        // empty table gives false.
        Cursor cur = ContentParseDbManager.getInstance(EnvUtil.getInstance().getContext()).query(sql, null);
        if (cur != null) {
            if (cur.moveToNext()) {
                result = true;
            }
            cur.close();
        }

        return result;
    }

    /**
     * 查询表是否存在表
     *
     * @param tableName 表名
     * @return 查询有结果返回true
     */
    public static boolean isTableExists(String tableName) {
        boolean result = false;

        // Both the type and tbl_name are bound as arguments, so the table name needs no quoting
        // here, unlike in isDbDataExists.
        String countSql = "SELECT COUNT(*) FROM sqlite_master WHERE type=? AND tbl_name = ?";
        // The first argument binds the type column to the literal "table".
        String[] selectionArgs = new String[] {"table", tableName};

        Cursor cur =
            ContentParseDbManager.getInstance(EnvUtil.getInstance().getContext()).query(countSql, selectionArgs);

        // The count value held in the row must be greater than zero.
        if (cur != null) {
            if (cur.moveToNext() && cur.getInt(0) > 0) {
                result = true;
            }
            cur.close();
        }
        // A null cursor is treated the same as a missing table and is logged as well.
        if (!result) {
            DSLog.it(TAG, "table not Exists" + ",tableName:" + tableName);
        }

        return result;
    }

    /**
     * SP数据是否存在
     *
     * @param spName spName
     * @param keyName keyName
     * @return SP中存在该key返回true
     */
    public static boolean isKvDataExists(String spName, String keyName) {
        if (TextUtils.isEmpty(spName)) {
            DSLog.wt(TAG, "spName is null");
            return false;
        }
        // The whole key map of the named preferences is loaded on each call, and only the key's
        // presence is tested, not its value.
        Map<String, ?> spValues = SharedPrefsUtils.getAllKey(EnvUtil.getInstance().getContext(), spName);
        return spValues.containsKey(keyName);
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath filePath
     * @return 文件存在返回true
     */
    public static boolean isFileDataExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            DSLog.wt(TAG, "filePath is null");
            return false;
        }
        // A directory at the path also counts, because only exists() is checked.
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 查询SP方法
     * spName为空不做任何操作
     * @param mContext 上下文
     * @param spName SP名
     * @param keyName 键名
     * @param type 数据类型
     * @return 查询结果，不支持时返回空Object
     */
    public static Object querySp(Context mContext, String spName, String keyName, String type) {
        // A bare Object stands for no result when spName is empty or the type is unsupported, so
        // callers must check the runtime type of what comes back.
        Object resultObj = new Object();

        if (TextUtils.isEmpty(spName)) {
            DSLog.wt(TAG, "spName is null");
            return resultObj;
        }

        // A missing key yields the fallback for its type: an empty string, an empty set, false, or
        // -1 for int, long and float. Any other type name, such as double, falls to default.
        switch (type) {
            case STRING_TYPE:
                resultObj = SharedPrefsUtils.getStringPreference(mContext, spName, keyName, STR_EMPTY);
                break;
            case STRING_SET_TYPE:
                resultObj = SharedPrefsUtils.getSetPreference(mContext, spName, keyName, Collections.emptySet());
                break;
            case BOOLEAN_TYPE:
                resultObj = SharedPrefsUtils.getBooleanPreference(mContext, spName, keyName, false);
                break;
            case INT_TYPE:
                resultObj = SharedPrefsUtils.getIntPreference(mContext, spName, keyName, INVALID);
                break;
            case FLOAT_TYPE:
                resultObj = SharedPrefsUtils.getFloatPreference(mContext, spName, keyName, INVALID_FLOAT);
                break;
            case LONG_TYPE:
                resultObj = SharedPrefsUtils.getLongPreference(mContext, spName, keyName, INVALID_LONG);
                break;
            default:
                DSLog.wt(TAG, "sp not support type " + type);
                break;
        }

        return resultObj;
    }

    /**
     * 插入SP
     * @param mContext 上下文
     * @param spName SP名
     * @param initialValues 待插入数据
     * @param mKvTypeMap 各key的数据类型
     */
    public static void insertSp(Context mContext, String spName, ContentValues initialValues, Map<String,
            KvItemBean.KvType> mKvTypeMap) {
        DSLog.it(TAG, "insertSp spName:" + spName);
        Set<String> keySet;
        if (TextUtils.isEmpty(spName) || null == initialValues || null == mKvTypeMap) {
            return;
        }

        keySet = initialValues.keySet();
        for (String key : keySet) {
            // Only keys that also appear in the type map are written, and other entries in the
            // ContentValues are skipped without a log.
            if (!mKvTypeMap.containsKey(key)) {
                continue;
            }
            // The local entry is removed before the incoming value is examined. If the value is
            // then not written, the key is left absent.
            if (isKvDataExists(spName, key)) {
                DSLog.it(TAG, "local sp has key:" + key);
                SharedPrefsUtils.remove(mContext, spName, key);
            }
            Object value = initialValues.get(key);
            // A String value is read according to the declared type. A string_set value must be a
            // JSON array of strings, and a boolean value goes through Boolean.parseBoolean, so
            // only "true", ignoring case, gives true.
            if (value instanceof String) {
                DSLog.it(TAG, "type : " + mKvTypeMap.get(key).getType());
                switch (mKvTypeMap.get(key).getType()) {
                    case STRING_SET_TYPE:
                        DSLog.it(TAG, "set Set key:" + key);
                        Optional<Set<String>> stringSet = JsonUtil.jsonToBean((String) value, new TypeToken<Set<String>>() {
                        }.getType());
                        // If the JSON cannot be parsed into a set, nothing is written for this
                        // key.
                        stringSet.ifPresent(s -> SharedPrefsUtils.setSetPreference(mContext, spName, key, s));
                        break;

                    case STRING_TYPE:
                        DSLog.it(TAG, "set String key:" + key);
                        SharedPrefsUtils.setStringPreference(mContext, spName, key, String.valueOf(value));
                        break;

                    case BOOLEAN_TYPE:
                        DSLog.it(TAG, "set Boolean key:" + key);
                        SharedPrefsUtils.setBooleanPreference(mContext, spName, key, Boolean.parseBoolean((String) value));
                        break;

                    default:
                        DSLog.it(TAG, "type undefined");
                        break;
                }
            } else if (value instanceof Integer) {
                DSLog.it(TAG, "Integer : " + value);
                SharedPrefsUtils.setIntPreference(mContext, spName, key, (Integer) value);
            } else if (value instanceof Boolean) {
                DSLog.it(TAG, "Boolean : " + value);
                SharedPrefsUtils.setBooleanPreference(mContext, spName, key, (Boolean) value);
            } else {
                DSLog.it(TAG, "Data type is not defined ");
            }
        }
    }

    /**
     * 查询OS SystemVersion版本
     * 取版本号的主、次版本拼接为数值，比如8.0.1返回80，4.1返回41
     *
     * @return 版本数值，解析失败返回-1
     */
    public static int getMagicOsVersion() {
        // Example: a display string "OS 8.0.1" splits into "OS" and "8.0.1". The second word
        // splits on dots into 8, 0 and 1, and the first two are joined as "80", giving 80. A
        // string without a space, or a second word without a dot, returns -1.
        String[] array = getRomVersion().split(" ");
        int osVersion = ERROR_VERSION_CODE_FLAG;
        if (array.length > 1) {
            String[] version = array[1].split("\\.");
            if (version.length > 1) {
                osVersion = getInteger(version[0] + version[1], ERROR_VERSION_CODE_FLAG);
            }
        }
        return osVersion;
    }

    /**
     * 获取系统版本号
     *
     * @return 系统版本号
     */
    public static String getRomVersion() {
        // The vendor Build.DISPLAY is preferred. When it is empty or the literal "unknown", the
        // stock android.os.Build.DISPLAY is returned without further checks.
        String display = Build.DISPLAY;
        if (!TextUtils.isEmpty(display) && !"unknown".equals(display)) {
            DSLog.it(TAG, "final rom version %s" + display);
            return display;
        }
        String androidDisplay = android.os.Build.DISPLAY;
        DSLog.it(TAG, "DISPLAY %s" + androidDisplay);
        return androidDisplay;
    }

    /**
     * Tries an integer parse of the trimmed text first, then a float parse truncated toward zero,
     * so "4.5" gives 4. Returns defaultValue when both fail or the text is empty.
     */
    private static int getInteger(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            DSLog.ket(TAG, "NumberFormatException in Integer.parseInt");
        }
        try {
            return Float.valueOf(value.trim()).intValue();
        } catch (NumberFormatException e) {
            DSLog.ket(TAG, "NumberFormatException in Float.valueOf ");
        }
        return defaultValue;
    }

    /**
     * 获取国家码
     *
     * @return 国家码
     */
    public static String getLanguageAndCountryCode() {
        String languageCode = "";
        LocaleList localeList = LocaleList.getDefault();
        if (localeList != null && localeList.size() > 0 && localeList.get(0) != null) {
            languageCode = localeList.get(0).getLanguage();
        }
        // Only the first locale in the default list counts. The test is whether "zh", "bo" or "ug"
        // starts with the language code, so "zh" gives zh-CN and "fr" gives en-US.
        if (ZH.startsWith(languageCode) || BO.startsWith(languageCode) || UG.startsWith(languageCode)) {
            return ZH_CN;
        }

        return EN_US;
    }
}
