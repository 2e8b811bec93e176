/*
 * Wraps number parsing, Intent extra lookups and content URI id extraction so that bad input comes
 * back as a fallback value rather than an exception. The numeric parsers return 0 or 0.0 for null,
 * empty or unparseable text. The Intent getters catch any RuntimeException and return the caller's
 * default or null, and parseId returns -1. The methods are independent static calls with no shared
 * state.
 */
package com.hihonor.aipluginengine.pdk.utils.tools;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

/**
 * 安全解析工具
 *
 * 解析时捕获运行时异常，失败时返回默认值
 *
 */
public class ParseUtils {
    /**
     * Returned by parseId both for a null URI and for a URI whose id cannot be parsed.
     */
    private static final long PARSE_ID_ERROR_NUM = -1L;

    private static final String LOG_TAG = "ParseUtils";

    private ParseUtils() {
    }

    /**
     * 解析字符串的格式化内容
     *
     * <p>此方法当是否返回hashCode标识为true且字符串格式化失败时，返回字符串对应的hashCode值，否则返回默认值0
     *
     * @param content      待解析的字符串
     * @param isReturnHash 是否返回hashCode标识
     * @return 解析后的值，默认值为0
     */
    public static int parseInt(String content, boolean isReturnHash) {
        // TextUtils.isEmpty covers both null and "", so neither reaches Integer.parseInt.
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        try {
            return Integer.parseInt(content);
        } catch (NumberFormatException ex) {
            // For non-numeric text the caller may ask for the string's hashCode as a stable
            // substitute: "12a" gives "12a".hashCode() when isReturnHash is true and 0 when false,
            // while "42" returns 42 either way. Out-of-range text such as 3000000000 also fails
            // parsing and takes this branch. A hash value cannot be told apart from a genuinely
            // parsed number.
            if (isReturnHash) {
                return content.hashCode();
            } else {
                return 0;
            }
        }
    }

    /**
     * 解析字符串的格式化内容
     *
     * <p>此方法当解析失败时，返回默认值0.0f
     *
     * @param content 待解析的字符串内容
     * @return 解析后的值，默认值为0.0f
     */
    public static float parseFloat(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0.0F;
        }
        try {
            // Float.parseFloat also accepts surrounding whitespace, exponents and words like NaN
            // or Infinity, so " 1e3 " yields 1000.0.
            return Float.parseFloat(content);
        } catch (NumberFormatException ex) {
            return 0.0F;
        }
    }

    /**
     * 解析意图的捆绑
     *
     * <p>从意图中获取指定键值对数据，如果是BadParcelableException或者ArrayIndexOutOfBoundsException等运行异常，那么返回null
     *
     * @param intent 待解析的意图
     * @param key    key 要搜索的键
     * @return Bundle解析意图
     */
    public static Bundle getSafeIntentBundle(Intent intent, String key) {
        Bundle bundle = null;
        try {
            // Catching RuntimeException also covers a null intent, whose NullPointerException is
            // logged and leaves the result null.
            bundle = intent.getBundleExtra(key);
        } catch (RuntimeException ex) {
            RunLog.e(LOG_TAG, "getSafeIntentBundle error: " + ex.getClass().getSimpleName(), ex);
        }
        return bundle;
    }

    /**
     * 解析意图的布尔型数据
     *
     * <p>从意图中获取指定键值对的布尔型数据，如果解析失败，那么返回提供的默认值
     *
     * @param intent       要解析的意图
     * @param key          key 要搜索的键
     * @param defaultValue 如果键值对无法使用，将会返回defaultValue
     * @return 如果键值对不存在/安全时无法使用，则返回给定的默认值
     */
    public static boolean getSafeIntentBoolean(Intent intent, String key, boolean defaultValue) {
        boolean isRight = defaultValue;
        try {
            // defaultValue serves both as the missing-key result passed to the Intent and as the
            // fallback when the lookup throws.
            isRight = intent.getBooleanExtra(key, defaultValue);
        } catch (RuntimeException ex) {
            RunLog.e(LOG_TAG, "getSafeIntentBoolean error: " + ex.getClass().getSimpleName(), ex);
        }
        return isRight;
    }

    /**
     * 解析意图的Int型数据
     *
     * <p>从意图中获取指定键值对的int数据，如果解析失败，那么返回提供的默认值
     *
     * @param intent       要解析的意图
     * @param key          key 要搜索的键
     * @param defaultValue 如果键值对无法使用，将会返回defaultValue
     * @return 如果键值对不存在/安全时无法使用，则返回给定的默认值
     */
    public static int getSafeIntentInt(Intent intent, String key, int defaultValue) {
        int intValue = defaultValue;
        try {
            // As with the other getters, a null intent returns defaultValue after logging.
            intValue = intent.getIntExtra(key, defaultValue);
        } catch (RuntimeException ex) {
            RunLog.e(LOG_TAG, "getSafeIntentInt error: " + ex.getClass().getSimpleName(), ex);
        }
        return intValue;
    }

    /**
     * 解析意图的Long型数据
     *
     * <p>从意图中获取指定键值对的long数据，如果解析失败，那么返回提供的默认值
     *
     * @param intent       要解析的意图
     * @param key          key 要搜索的键
     * @param defaultValue 如果键值对无法使用，将会返回defaultValue
     * @return 如果键值对不存在/安全时无法使用，则返回给定的默认值
     */
    public static long getSafeIntentLong(Intent intent, String key, long defaultValue) {
        long longValue = defaultValue;
        try {
            longValue = intent.getLongExtra(key, defaultValue);
        } catch (RuntimeException ex) {
            RunLog.e(LOG_TAG, "getSafeIntentLong error: " + ex.getClass().getSimpleName(), ex);
        }
        return longValue;
    }

    /**
     * 解析意图的字符串型数据
     *
     * <p>从意图中获取指定键值对的字符串数据，如果解析失败，那么返回null
     *
     * @param intent 要解析的意图
     * @param key    key 要搜索的键
     * @return 键值对对应的字符串，不存在或解析失败时返回null
     */
    public static String getSafeIntentString(Intent intent, String key) {
        String stringValue = null;
        try {
            // Returns null for a missing key, an explicit null extra, or a failed lookup.
            stringValue = intent.getStringExtra(key);
        } catch (RuntimeException ex) {
            RunLog.e(LOG_TAG, "getSafeIntentString error: " + ex.getClass().getSimpleName(), ex);
        }
        return stringValue;
    }

    /**
     * 解析意图的字符串型数据
     *
     * <p>从意图中获取指定键值对的字符串数据，如果解析失败，那么返回提供的默认值
     *
     * @param intent       要解析的意图
     * @param key          key 要搜索的键
     * @param defaultValue 如果键值对无法使用，将会返回defaultValue
     * @return 如果键值对不存在/安全时无法使用，则返回给定的默认值
     */
    public static String getSafeIntentString(Intent intent, String key, String defaultValue) {
        String stringValue = defaultValue;
        try {
            String extraValue = intent.getStringExtra(key);
            // An extra stored as null also falls back to defaultValue, unlike the two-argument
            // overload, which returns it as null.
            if (extraValue != null) {
                stringValue = extraValue;
            }
        } catch (RuntimeException ex) {
            RunLog.e(LOG_TAG, "getSafeIntentString error: " + ex.getClass().getSimpleName(), ex);
        }
        return stringValue;
    }

    /**
     * 解析意图的byte数组数据
     *
     * <p>从意图中获取指定键值对的byte数组数据，如果解析失败，那么返回null
     *
     * @param intent 要解析的意图
     * @param key    key 要搜索的键
     * @return 键值对对应的byte数组，不存在或解析失败时返回null
     */
    public static byte[] getSafeIntentByteArray(Intent intent, String key) {

        try {
            return intent.getByteArrayExtra(key);
        } catch (ArrayIndexOutOfBoundsException ex) {
            RunLog.e(LOG_TAG, "getSafeIntentByteArray ArrayIndexOutOfBoundsException: "
                + ex.getClass().getSimpleName(), ex);
        } catch (RuntimeException ex) {
            RunLog.e(LOG_TAG, "getSafeIntentByteArray error: " + ex.getClass().getSimpleName(), ex);
        }
        return null;
    }

    /**
     * 从给定的内容URI中解析ID
     *
     * <p>将ID型转换为long型，如果解析失败，那么返回-1
     *
     * @param uri 要被解析的URI
     * @return 返回URI的ID
     */
    public static long parseId(Uri uri) {
        if (uri == null) {
            return PARSE_ID_ERROR_NUM;
        }
        try {
            // Reads the URI's last path segment as a long, so a URI ending in the segment 15
            // yields 15, while one ending in abc raises NumberFormatException and yields -1.
            return ContentUris.parseId(uri);
        } catch (UnsupportedOperationException | NumberFormatException ex) {
            RunLog.e(LOG_TAG, "parseId error: " + ex.getClass().getSimpleName(), ex);
            return PARSE_ID_ERROR_NUM;
        }
    }
}
