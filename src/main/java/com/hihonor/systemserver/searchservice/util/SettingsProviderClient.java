/*
 * Queries the Settings search provider, optionally limited to the given numeric row ids, and turns
 * every row with a usable title into a cached JSON string keyed by the row's id, tagged with the
 * user id.
 */
package com.hihonor.systemserver.searchservice.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.SettingBean;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsProviderClient extends ProviderClient {
    private static final String TAG = "SettingsProviderClient";

    @Override
    public Map<String, String> queryCacheItems(Context context, List<String> id, final int userId) {
        final Uri uri = Uri.parse("content://com.android.settings.searchserviceprovider");
        String selection = null;
        boolean isValidData = false;
        if (id != null && !id.isEmpty()) {
            // Only ids that parse as numbers are inserted, comma-joined, directly into the
            // selection text: ["12", " 7 ", "x"] gives "rowid IN (12,7)", and if no id is numeric
            // the selection becomes "rowid IN ( )".
            selection = "rowid IN (?)".replace("?", buildSelectionArgsNum(toRowIds(id)));
        }
        DSLog.dt(TAG, "selection: " + selection + " ;isValidData: " + isValidData);
        Map<String, String> cacheItems = new HashMap<>();
        try (Cursor cursor = execQuery(context, uri, null, selection,
                new String[]{String.valueOf(isValidData)})) {
            if (cursor == null) {
                return cacheItems;
            }
            while (cursor.moveToNext()) {
                SettingBean item = new SettingBean(cursor);
                // Rows whose title is empty or just a non-breaking space are skipped.
                if (!TextUtils.isEmpty(item.getTitle()) && !"\u00A0".equals(item.getTitle())) {
                    Map<String, String> entry = new HashMap<>();
                    entry.put("contentType", "COMMON");
                    entry.put("identifier", item.getId());
                    entry.put("url", item.getUrl());
                    entry.put("settingSummary", item.getSettingSummary());
                    entry.put("user_id", String.valueOf(userId));
                    entry.put("keywords", item.getDataKeywords());
                    entry.put("title", item.getTitle());
                    entry.put("settingPath", item.getSettingPath());
                    // Results are keyed by the row id, so a repeated id keeps the last row.
                    cacheItems.put(item.getId(), buildCacheString(entry));
                }
            }
        }
        return cacheItems;
    }

    /**
     * Parsing to long drops nulls and non-numeric ids and normalizes the rest, so " 007 " becomes
     * "7".
     */
    private static List<String> toRowIds(List<String> id) {
        List<String> rowIds = new ArrayList<>();
        for (String value : id) {
            if (value == null) {
                continue;
            }
            try {
                rowIds.add(String.valueOf(Long.parseLong(value.trim())));
            } catch (NumberFormatException e) {
                DSLog.et(TAG, "skip non-numeric id");
            }
        }
        return rowIds;
    }

    /**
     * Joins ids with commas, e.g. ["3","5","9"] gives "3,5,9"; an empty list gives a single space.
     */
    public static String buildSelectionArgsNum(List<String> id) {
        if (id.size() == 1) {
            return id.get(0);
        }
        if (id.size() > 1) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < id.size() - 1; i++) {
                result.append(id.get(i)).append(",");
            }
            result.append(id.get(id.size() - 1));
            return result.toString();
        }
        return " ";
    }
}
