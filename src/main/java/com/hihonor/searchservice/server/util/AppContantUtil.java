/*
 * Declares string constants for app search: suggestion column names, the pkgName, isUpdating and
 * table keys, and two resource library identifiers; as interface fields they are all implicitly
 * public, static and final.
 */
package com.hihonor.searchservice.server.util;

/**
 * APP搜索功能常量类
 */
public interface AppContantUtil {
    public static final String SUGGESTION_ICON_DATA = "suggest_icon_data";
    public static final String SUGGEST_COLUMN_TEXT_1 = "suggest_text_1";
    public static final String SUGGEST_COLUMN_SHORTCUT_ID = "suggest_shortcut_id";
    public static final String SUGGEST_COLUMN_INTENT_DATA = "suggest_intent_data";
    public static final String PKGNAME = "pkgName";
    public static final String IS_UPDATING = "isUpdating";
    public static final String TABLE = "table";

    public static final String RESOURCE_LIB_SCREEN = "-2";
    public static final String RESOURCE_LIB_CONTAINER = "-106";

}
