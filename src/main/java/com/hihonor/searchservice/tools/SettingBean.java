package com.hihonor.searchservice.tools;

import android.database.Cursor;

/**
 * One row of the settings search provider ({@code content://com.android.settings.searchserviceprovider}). Columns:
 * {@code rowid}, {@code data_title}, {@code data_summary_on}, {@code data_keywords}, {@code url} and
 * {@code setting_path}; a column the row lacks reads as null.
 */
public class SettingBean {
    private final String id;

    private final String url;

    private final String title;

    private final String settingSummary;

    private final String dataKeywords;

    private final String settingPath;

    /**
     * Values are read from the cursor's current row, so the caller must move the cursor to a row
     * first.
     */
    public SettingBean(Cursor cursor) {
        id = read(cursor, "rowid");
        url = read(cursor, "url");
        title = read(cursor, "data_title");
        settingSummary = read(cursor, "data_summary_on");
        dataKeywords = read(cursor, "data_keywords");
        settingPath = read(cursor, "setting_path");
    }

    private static String read(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an absent column. That case becomes null instead of an
        // exception.
        return index < 0 ? null : cursor.getString(index);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSettingSummary() {
        return settingSummary;
    }

    public String getDataKeywords() {
        return dataKeywords;
    }

    public String getSettingPath() {
        return settingPath;
    }
}
