/*
 * Copies one launcher provider row out of a Cursor into final fields at construction, so the bean
 * keeps its values after the cursor moves on or closes. Each column is looked up by name and read
 * as a string, except the icon, which is read as a blob and Base64 encoded. isUpdating and
 * isVisible are then reduced to an int flag and a Boolean.
 */
package com.hihonor.systemserver.searchservice.util;

import android.database.Cursor;
import android.util.Base64;

/**
 * One row of the launcher's search provider
 * ({@code content://<user>@com.hihonor.android.launcher.globalsearch.AllAppsProvider/searchservice}). Columns:
 * {@code _id}, {@code pkgName}, {@code suggest_text_1} (name), {@code suggest_icon_data} (blob, kept as Base64),
 * {@code suggest_intent_data}, {@code suggest_shortcut_id}, {@code screen}, {@code container}, {@code userId},
 * {@code isCloneApp}, {@code table}, {@code itemType}, {@code isUpdating} and {@code isVisible}. A column the row
 * lacks reads as null, isUpdating as 0 and isVisible as true.
 */
public class LauncherBean {
    private final String id;

    private final String pkgName;

    private final String name;

    private final String iconData;

    private final String intentData;

    private final String screen;

    private final String container;

    private final String userId;

    private final String isCloneApp;

    private final String shortcutId;

    private final String table;

    private final String itemType;

    private final int isUpdating;

    private final Boolean visible;

    public LauncherBean(Cursor cursor) {
        id = read(cursor, "_id");
        pkgName = read(cursor, "pkgName");
        name = read(cursor, "suggest_text_1");
        int iconIndex = cursor.getColumnIndex("suggest_icon_data");
        // The index check comes first because a missing column gives index -1, which must not
        // reach isNull or getBlob.
        byte[] icon = iconIndex < 0 || cursor.isNull(iconIndex) ? null : cursor.getBlob(iconIndex);
        // Base64.DEFAULT inserts line breaks into long output, so the stored icon string may
        // contain newlines.
        iconData = icon == null ? null : Base64.encodeToString(icon, Base64.DEFAULT);
        intentData = read(cursor, "suggest_intent_data");
        screen = read(cursor, "screen");
        container = read(cursor, "container");
        userId = read(cursor, "userId");
        isCloneApp = read(cursor, "isCloneApp");
        shortcutId = read(cursor, "suggest_shortcut_id");
        table = read(cursor, "table");
        itemType = read(cursor, "itemType");
        String updating = read(cursor, "isUpdating");
        // Only the exact string "1" counts as updating. Null, "0", "2" or "true" all give 0.
        isUpdating = "1".equals(updating) ? 1 : 0;
        // This is the opposite rule: only the exact string "0" hides the row. A missing column
        // (null) or any other value reads as visible.
        visible = !"0".equals(read(cursor, "isVisible"));
    }

    /**
     * Returns null for an absent column instead of letting index -1 reach getString.
     */
    private static String read(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public String getId() {
        return id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getName() {
        return name;
    }

    public String getIconData() {
        return iconData;
    }

    public String getIntentData() {
        return intentData;
    }

    public String getScreen() {
        return screen;
    }

    public String getContainer() {
        return container;
    }

    public String getUserId() {
        return userId;
    }

    public String getIsCloneApp() {
        return isCloneApp;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public String getTable() {
        return table;
    }

    public String getItemType() {
        return itemType;
    }

    public int getIsUpdating() {
        return isUpdating;
    }

    public Boolean isVisible() {
        return visible;
    }
}
