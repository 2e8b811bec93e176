/*
 * Reads launcher app rows for a given user from a launcher content provider and can also fetch the
 * launcher's table name through a provider call. query builds a user-scoped URI and hands any ids
 * to execQuery as selection arguments. getCursorLoadState repeatedly re-queries, closing each
 * stale cursor, until the cursor reports its icons loaded and isRetry finds every row complete, or
 * until five retries have been used. isRetry inspects each row and rewinds the cursor afterwards
 * so the caller can read it from the start.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.CommonSupportUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * generate cursor from correct content provider
 */
public class AppCursorGenerator extends CursorFromContentProvider {
    private static final String TAG = "AppCursorGenerator";

    private static final String AUTHORITY = "com.hihonor.android.launcher.globalsearch.AllAppsProvider";

    /**
     * Maximum number of re-queries; with the 500 ms sleep before each one, the added wait is at
     * most about 2.5 seconds plus query time.
     */
    private static final int FREQUENCY = 5;

    /**
     * Method name passed to ContentResolver.call to request the launch type bundle.
     */
    private static final String METHOD = "getLaunchType";

    @Override
    public Optional<Cursor> query(Context context, List<String> queryIds, int userId) {
        Uri userAwareUri = Uri.parse("content://" + userId + "@" + AUTHORITY);
        Uri uri = Uri.withAppendedPath(userAwareUri, "searchservice");
        // A null or empty id list sends null selection arguments, so the provider receives no id
        // filter.
        String[] selectionArgs = null;
        if (queryIds != null && !queryIds.isEmpty()) {
            selectionArgs = queryIds.toArray(new String[0]);
        }
        return execQuery(context, uri, null, null, selectionArgs);
    }

    /**
     * Returns the "table" string from the provider's bundle, or null when the client cannot be
     * acquired, the bundle is null or empty, or the call throws a RuntimeException.
     */
    public static String call(Context context, int userId) {
        Uri userAwareUri = Uri.parse("content://" + userId + "@" + AUTHORITY);
        Uri uri = Uri.withAppendedPath(userAwareUri, "searchservice");
        ContentProviderClient contentProviderClient = null;
        String launcherMode = null;

        try {
            // The client is acquired only to check that the provider is reachable; the call itself
            // goes through the content resolver.
            contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (contentProviderClient == null) {
                DSLog.et(TAG, "contentProviderClient is null, return");
            } else {
                Bundle bundle = context.getContentResolver().call(uri, METHOD, null, null);
                if (bundle!= null && !bundle.isEmpty()) {
                    launcherMode = bundle.getString("table");
                }
            }
        } catch (RuntimeException e) {
            DSLog.et(TAG, "query failed: %s.", e.getMessage());
        } finally {
            // Releasing the client in finally means it is closed even when the call throws.
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        return launcherMode;
    }

    /**
     * The shorter overload passes true for isPkgName, so isRetry always runs its row-content
     * checks.
     */
    public Optional<Cursor> getCursorLoadState(Context context, List<String> queryIds, int userId,
        Optional<Cursor> optionalCursor) {
        return getCursorLoadState(context, queryIds, userId, optionalCursor, true);
    }

    public Optional<Cursor> getCursorLoadState(Context context, List<String> queryIds, int userId,
        Optional<Cursor> optionalCursor, boolean isPkgName) {
        int retryCount = 0;
        try {
            // Bundle.getInt returns 0 when the key is missing, so a cursor without an
            // iconLoadState extra counts as loaded.
            while (retryCount < FREQUENCY && (!optionalCursor.isPresent()
                || optionalCursor.get().getExtras().getInt("iconLoadState") == 1
                || isRetry(isPkgName, optionalCursor, queryIds))) {
                retryCount++;
                // Waits before re-querying so the provider has time to finish loading.
                Thread.sleep(500);
                if (optionalCursor.isPresent()) {
                    DSLog.it(TAG,
                        "retry start desk process, cursor iconLoadState: "
                            + optionalCursor.get().getExtras().getInt("iconLoadState"));
                    // The stale cursor is closed before it is replaced, so only the newest cursor
                    // stays open.
                    optionalCursor.get().close();
                } else {
                    DSLog.it(TAG, "retry start desk process, cursor is empty");
                }
                // The loop returns whatever cursor is current when retries run out, even if it is
                // still incomplete.
                optionalCursor = query(context, queryIds, userId);
            }
        } catch (RuntimeException | InterruptedException e) {
            DSLog.et(TAG, "Exception information: " + e.getMessage());
        }
        return optionalCursor;
    }

    /**
     * Returns true when the rows look incomplete. When isPkgName is false it always returns false,
     * and when none of the ids is a desk app it also returns false without reading the cursor.
     */
    public boolean isRetry(boolean isPkgName, Optional<Cursor> optionalCursor, List<String> queryIds) {
        boolean noNeedRetry = false;
        if (!isPkgName) {
            return false;
        }
        Context context = EnvUtil.getInstance().getContext();
        if (countDeskApps(queryIds) == 0) {
            noNeedRetry = true;
        } else if (CommonSupportUtils.checkCursor(optionalCursor) != 0) {
            Cursor cursor = optionalCursor.get();
            // Captures the single digit after "itemType=" in the intent data; for instance
            // "...itemType=1..." yields "1".
            Pattern pattern = Pattern.compile("itemType=(\\d)");
            // stays true only if every row is complete and consistent
            noNeedRetry = true;
            while (cursor.moveToNext()) {
                String shortCutId =
                    cursor.getString(cursor.getColumnIndexOrThrow("suggest_shortcut_id"));
                int isUpdating =
                    cursor.getInt(cursor.getColumnIndexOrThrow("isUpdating"));
                byte[] iconData =
                    cursor.getBlob(cursor.getColumnIndexOrThrow("suggest_icon_data"));
                // A null icon blob becomes an empty string, so the emptiness check below treats it
                // as a missing icon.
                String iconDB64 = iconData == null ? "" : Base64.encodeToString(iconData, Base64.DEFAULT);
                String title =
                    cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1"));
                String pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkgName"));
                String intentUrl =
                    cursor.getString(cursor.getColumnIndexOrThrow("suggest_intent_data"));
                if (TextUtils.isEmpty(intentUrl)) {
                    DSLog.it(TAG, "url is empty ");
                    noNeedRetry = false;
                    break;
                } else if (TextUtils.isEmpty(shortCutId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(iconDB64)
                    || isUpdating == 1 || TextUtils.isEmpty(pkgName)) {
                    DSLog.it(TAG, "has data is empty ");
                    noNeedRetry = false;
                    break;
                } else {
                    Matcher matcher = pattern.matcher(intentUrl);
                    String itemType = null;
                    if (matcher.find()) {
                        itemType = matcher.group(1);
                    }
                    // Only item types 0 and 1 have their title checked against the package
                    // manager; rows with other or missing types are accepted as they are.
                    if ("0".equals(itemType) || "1".equals(itemType)) {
                        Set<String> appNameSet = CommonSupportUtils.getAppNameList(context, pkgName);
                        // A row is accepted when the package manager returns no names or one of
                        // its names matches the launcher title; any other result forces a retry.
                        if (appNameSet.isEmpty() || appNameSet.contains(title)) {
                            continue;
                        }
                        DSLog.it(TAG, "title from launcher: %s, from pm: %s", title, appNameSet);
                        noNeedRetry = false;
                        break;
                    }
                }
            }
            // Rewinding to before the first row lets the caller iterate the same cursor from the
            // start.
            cursor.moveToPosition(-1);
        }
        return !noNeedRetry;
    }

    /**
     * Counts only ids that contain a dot and that isDeskApp accepts; shortcut ids without a dot
     * are ignored, and a null list gives 0.
     */
    private int countDeskApps(List<String> queryIds) {
        if (queryIds == null) {
            return 0;
        }
        int count = 0;
        for (String str : queryIds) {
            if (str.contains(".")) {
                if (CommonSupportUtils.isDeskApp(EnvUtil.getInstance().getContext(), str)) {
                    count++;
                }
            }
        }
        return count;
    }
}
