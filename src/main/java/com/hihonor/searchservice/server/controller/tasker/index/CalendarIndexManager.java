/*
 * Converts calendar event rows into search index documents and builds delete markers for removed
 * events. updateIndex takes a cursor from the supplied generator. It drops events whose mutators
 * column names the contacts provider and hands each remaining row to CalendarSupportUtils.
 * insertIndex reuses that same path, while deleteIndex needs no query and only shapes identifiers.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.searchservice.common.transport.EventItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.CalendarSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.CommonSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class CalendarIndexManager {
    private static final String TAG = "CalendarIndexManager";

    // mutators列的索引
    private static final int MUTATOR_COL_ID = 0;
    /**
     * Compared against the mutators column; rows written by this package are left out of the
     * index.
     */
    private static final String CONTACTS_PACKAGE_NAME = "com.android.providers.contacts";

    /**
     * 更新所有/指定id更新索引。
     *
     * @param context 上下文信息
     * @param queryIds 索引id集合，为null时更新全量，为指定id时更新指定id索引
     * @return 需要更新到索引的数据
     */
    public List<IndexData> insertIndex(CursorGenerator cursorGenerator, Context context,
            List<String> queryIds, int userId) {
        return updateIndex(cursorGenerator, context, queryIds, userId);
    }

    public List<IndexData> deleteIndex(Context context, List<String> queryIds, int userId) {
        List<IndexData> indexData = new ArrayList<>();
        // Null or empty input yields an empty list, so nothing is marked for deletion.
        if (queryIds == null || queryIds.size() == 0) {
            DSLog.et(TAG, "queryIds is empty!");
            return indexData;
        }
        for (String id : queryIds) {
            // Each id becomes its own delete item with a calendar_ prefix, e.g. id 42 becomes
            // calendar_42.
            IndexData index = new EventItem().setDomain("com.hihonor.calendar")
                    .setIdentifier("calendar_" + id);
            indexData.add(index);
        }
        return indexData;
    }

    /**
     * 查询后台数据库更新索引。
     *
     * @param context 上下文信息
     * @param queryIds 需要查询的索引id集合，id为空定位全量更新
     * @return 需要更新到索引的数据
     */
    public List<IndexData> updateIndex(CursorGenerator cursorGenerator, Context context,
            List<String> queryIds, int userId) {
        List<IndexData> indexData = new ArrayList<>();
        Cursor calendarCursor = null;
        try {
            Optional<Cursor> cursor = cursorGenerator.query(context, queryIds, userId);
            // When CommonSupportUtils.checkCursor returns 0, the method leaves before
            // cursor.get(), returning an empty list with calendarCursor still null for the finally
            // block.
            if (CommonSupportUtils.checkCursor(cursor) == 0) {
                return indexData;
            }
            calendarCursor = cursor.get();
            while (calendarCursor.moveToNext()) {
                // 过滤掉联系人日历
                String mutators = calendarCursor.getString(MUTATOR_COL_ID);
                if (CONTACTS_PACKAGE_NAME.equals(mutators)) {
                    continue;
                }
                indexData.add(CalendarSupportUtils.createIndexData(calendarCursor, userId));
            }
        } catch (RuntimeException ex) {
            DSLog.et(TAG, "getAttachment has runtime exception: %s.", ex.getMessage());
        } finally {
            // Runs on every exit path, including the early return and a thrown conversion, so the
            // cursor is released in each case.
            ParserUtils.close(calendarCursor);
        }
        return indexData;
    }

    public List<IndexForm> getIndexForm() {
        return EventItem.getEventSchema();
    }

}
