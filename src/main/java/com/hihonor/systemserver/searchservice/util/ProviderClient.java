/*
 * Base class for clients that query another app's content provider and turn each row into a flat
 * JSON-style string keyed by id. getProviderClient picks the subclass by package name, execQuery
 * runs the query, and buildCacheString serializes a row's fields.
 */
package com.hihonor.systemserver.searchservice.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.searchservice.logger.DSLog;

import java.util.List;
import java.util.Map;

public abstract class ProviderClient {
    private static final String TAG = "CursorFromContentProvider";

    public abstract Map<String, String> queryCacheItems(Context context, List<String> id, final int userId);

    /**
     * Returns null for any package other than the two recognized ones.
     */
    public static ProviderClient getProviderClient(String packageName) {
        if (TextUtils.equals("com.hihonor.android.launcher", packageName)) {
            return new AppProviderClient();
        } else if (TextUtils.equals("com.android.settings", packageName)) {
            return new SettingsProviderClient();
        }
        return null;
    }

    /**
     * 通过ContentProviderClient查询，返回Cursor
     *
     * @param context       context
     * @param uri           uri
     * @param projection    projection
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @return Cursor
     */
    public Cursor execQuery(Context context, Uri uri, String[] projection,
                            String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        // Uses an unstable client released by try-with-resources; if the provider is missing, has
        // died or throws, the error is logged and null is returned.
        try (ContentProviderClient contentProviderClient = cr.acquireUnstableContentProviderClient(uri)) {
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(uri, projection, selection,
                        selectionArgs, null);
            }
        } catch (DeadObjectException e) {
            DSLog.et(TAG, "query has DeadObjectException, the content provider has died.");
        } catch (RemoteException e) {
            DSLog.et(TAG, "query has RemoteException.");
        } catch (RuntimeException e) {
            DSLog.et(TAG, "query failed: %s.", e.getMessage());
        }
        return cursor;
    }

    /**
     * Every value is written as a string with double quotes escaped, and a null or empty value
     * becomes "". The comma is left off after the last entry, so {a=x, b=null} gives
     * {"a":"x","b":""}.
     */
    public String buildCacheString(Map<String, String> item) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        int i = 0;
        for (Map.Entry<String, String> entry : item.entrySet()) {
            json.append("\"");
            json.append(entry.getKey().replace("\"", "\\\""));
            json.append("\":");
            json.append("\"");
            json.append(TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue().replace("\"", "\\\""));
            json.append(i < item.size() - 1 ? "\"," : "\"");
            i++;
        }
        json.append("}");
        return json.toString();
    }

}
