/*
 * Adapts the SMS index logic to the ISqlIndexManager contract. It forwards schema, insert, update
 * and delete calls to one SmsIndexManager backed by one SmsCursorGenerator, both final and created
 * in the constructor. Insert and update share one path, and a null id list on either queries every
 * message.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.List;

/**
 * sms index manager.
 */
public class SmsSqlIndexManager extends ISqlIndexManager {
    private final SmsCursorGenerator smsCursorGenerator;
    private final SmsIndexManager smsIndexManager;

    public SmsSqlIndexManager(AbstractTaskScheduler taskScheduler, Context context) {
        super(taskScheduler, context);
        smsCursorGenerator = new SmsCursorGenerator();
        smsIndexManager = new SmsIndexManager();
    }

    @Override
    public List<IndexForm> getIndexForm() {
        return smsIndexManager.getIndexForm();
    }

    @Override
    public List<IndexData> getInsertIndexData(Context context, List<String> queryIds,
            int userId) {
        return smsIndexManager.insertIndex(smsCursorGenerator, context, queryIds, userId);
    }

    @Override
    public List<IndexData> getUpdateIndexData(Context context, List<String> queryIds,
            int userId) {
        return smsIndexManager.updateIndex(smsCursorGenerator, context, queryIds, userId);
    }

    @Override
    public List<IndexData> getDeleteIndexData(Context context, List<String> queryIds,
            int userId) {
        // The context is forwarded, but deletion only builds identifier stubs from the ids.
        return smsIndexManager.deleteIndex(context, queryIds, userId);
    }
}
