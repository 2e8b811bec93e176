/*
 * Builds per-user queries against the calendar events provider and triggers a provider-side
 * migration call. query() turns a user id and an optional list of event ids into a content URI and
 * an id filter, then hands the read to the inherited execQuery. call() first checks that the
 * calendar provider can be reached, then invokes its migration method.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;

import java.util.List;
import java.util.Optional;

public class CalendarCursorGenerator extends CursorFromContentProvider {
    private static final String TAG = "CalendarCursorGenerator";
    private static final String URI_PREFIX = "content://";
    private static final String URI_SUFFIX_FOR_CALC = "@com.android.calendar/events";
    private static final String SELECTION = "_id IN (?)";
    private static final String SEG_REG = "?";
    private static final String MIGRATE_METHOD = "MIGRATE_SEARCHSERVICE";
    /**
     * Column order matters: mutators must stay first because CalendarIndexManager reads it at
     * index 0 to skip events owned by the contacts provider.
     */
    private final String[] mProjection = {
        "mutators", "_id", "title", "eventLocation", "description",
        "dtstart", "dtend", "visible", "duration"
    };

    @Override
    public Optional<Cursor> query(Context context, List<String> queryIds, int userId) {
        Uri uri = Uri.parse(URI_PREFIX + userId + URI_SUFFIX_FOR_CALC);
        String selection = null;
        if (queryIds != null) {
            String args = ParserUtils.buildSelectionArgsNum(queryIds);
            // The ids are written into the selection text in place of the placeholder rather than
            // bound as arguments; a null list leaves selection null, so no id filter is applied.
            selection = SELECTION.replace(SEG_REG, args);
        }
        return execQuery(context, uri, mProjection, selection);
    }

    /**
     * 调用日历Provider的迁移方法。
     *
     * @param context 上下文信息
     * @return Provider返回的结果，失败或Provider不可用时为null
     */
    public Bundle call(Context context) {
        DSLog.it(TAG, "call calendar start");
        Bundle bundle = null;
        // The unstable client only serves as an availability probe and is released by
        // try-with-resources; the call itself goes through the resolver.
        try (ContentProviderClient contentProviderClient = context.getContentResolver()
                .acquireUnstableContentProviderClient(CalendarContract.CONTENT_URI)) {
            if (contentProviderClient != null) {
                bundle = context.getContentResolver().call(CalendarContract.CONTENT_URI,
                        MIGRATE_METHOD, null, null);
            } else {
                DSLog.et(TAG, "contentProviderClient is null, return");
            }
        } catch (RuntimeException ex) {
            // A runtime failure is logged and leaves bundle null, so callers get null both here
            // and when the provider is missing.
            DSLog.et(TAG, "call calendar db failed: %s", ex.getMessage());
        }
        return bundle;
    }
}
