/*
 * Supplies email search-index entries by delegating to an EmailIndexManager, so the inherited
 * scheduler-facing contract maps onto email-specific logic. Insert and update both pass the shared
 * EmailCursorGenerator, which reads the source rows for the given ids, while delete works from the
 * ids alone and needs no cursor.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.List;

public class EmailSqlIndexManager extends ISqlIndexManager {
    /**
     * One generator instance is kept per manager and reused by every insert and update call.
     */
    private EmailCursorGenerator emailCursorGenerator = new EmailCursorGenerator();
    private EmailIndexManager emailIndexManager = new EmailIndexManager();

    public EmailSqlIndexManager(AbstractTaskScheduler taskScheduler, Context context) {
        super(taskScheduler, context);
    }

    @Override
    public List<IndexForm> getIndexForm() {
        return emailIndexManager.getIndexForm();
    }

    @Override
    public List<IndexData> getInsertIndexData(Context context, List<String> strings, int userId) {
        return emailIndexManager.insertIndex(emailCursorGenerator, context, strings, userId);
    }

    @Override
    public List<IndexData> getUpdateIndexData(Context context, List<String> strings, int userId) {
        return emailIndexManager.updateIndex(emailCursorGenerator, context, strings, userId);
    }

    @Override
    public List<IndexData> getDeleteIndexData(Context context, List<String> strings, int userId) {
        return emailIndexManager.deleteIndex(context, strings, userId);
    }
}
