package com.hihonor.systemserver.searchservice.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.searchservice.logger.DSLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the launcher's app rows for the change caches, keyed by row id.
 */
public class AppProviderClient extends ProviderClient {
    private static final String TAG = "AppProviderClient";

    private static final String AUTHORITY = "com.hihonor.android.launcher.globalsearch.AllAppsProvider";

    /**
     * A null or empty id list reads every row; otherwise the ids go to the launcher as selection
     * arguments. Rows still updating are left out until the launcher has finished them.
     */
    @Override
    public Map<String, String> queryCacheItems(Context context, List<String> id, final int userId) {
        Uri uri = Uri.withAppendedPath(Uri.parse("content://" + userId + "@" + AUTHORITY), "searchservice");
        // No selection clause is sent, so the launcher decides how the id arguments filter rows.
        String[] selectionArgs = (id == null || id.isEmpty()) ? null : id.toArray(new String[0]);
        Map<String, String> cacheItems = new HashMap<>();
        // try-with-resources closes the cursor on every return and skips a null one.
        try (Cursor cursor = execQuery(context, uri, null, null, selectionArgs)) {
            if (cursor == null) {
                DSLog.wt(TAG, "launcher cursor is null");
                return cacheItems;
            }
            while (cursor.moveToNext()) {
                LauncherBean item = new LauncherBean(cursor);
                // Rows without an id cannot be keyed and are dropped.
                if (item.getId() == null || item.getIsUpdating() == 1) {
                    continue;
                }
                // Insertion order hands the fields to buildCacheString in exactly this order.
                Map<String, String> entry = new LinkedHashMap<>();
                entry.put("identifier", item.getId());
                entry.put("pkgName", item.getPkgName());
                entry.put("title", item.getName());
                entry.put("url", item.getIntentData());
                entry.put("user_id", item.getUserId());
                entry.put("isCloneApp", item.getIsCloneApp());
                entry.put("shortcutId", item.getShortcutId());
                entry.put("itemType", item.getItemType());
                entry.put("visible", String.valueOf(item.isVisible()));
                entry.put("table", item.getTable());
                // A later row with the same id replaces the earlier one.
                cacheItems.put(item.getId(), buildCacheString(entry));
            }
        }
        return cacheItems;
    }
}
