/*
 * Adapts the calendar indexing classes to the ISqlIndexManager contract by forwarding each hook to
 * one CalendarIndexManager, passing along the CalendarCursorGenerator it owns for reads.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.List;

public class CalendarSqlIndexManager extends ISqlIndexManager {

    private final CalendarCursorGenerator calendarCursorGenerator;
    private final CalendarIndexManager calendarIndexManager;

    /**
     * Both helpers are created once per instance and reused for every insert, update and delete
     * request.
     */
    public CalendarSqlIndexManager(AbstractTaskScheduler scheduler, Context context) {
        super(scheduler,context);
        calendarCursorGenerator = new CalendarCursorGenerator();
        calendarIndexManager = new CalendarIndexManager();
    }

    @Override
    public List<IndexForm> getIndexForm() {
        return calendarIndexManager.getIndexForm();
    }

    @Override
    public List<IndexData> getInsertIndexData(Context context, List<String> ids, int userId) {
        // Insert and update share the same query-and-convert path inside CalendarIndexManager.
        return calendarIndexManager.insertIndex(calendarCursorGenerator, context, ids, userId);
    }

    @Override
    public List<IndexData> getUpdateIndexData(Context context, List<String> ids, int userId) {
        return calendarIndexManager.updateIndex(calendarCursorGenerator, context, ids, userId);
    }

    @Override
    public List<IndexData> getDeleteIndexData(Context context, List<String> ids, int userId) {
        // Deletion does not read the provider; it only maps ids to delete markers.
        return calendarIndexManager.deleteIndex(context, ids, userId);
    }
}
