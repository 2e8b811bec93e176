/*
 * Adapts the ISqlIndexManager contract to MMS by delegating every call to one MmsIndexManager.
 * Insert and update take the same cursor-based path with this instance's MmsCursorGenerator, while
 * delete builds markers from the ids alone. The schema comes from MessageItem through the
 * delegate.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.List;

public class MmsSqlIndexManager extends ISqlIndexManager {
    private MmsIndexManager mmsIndexManager = new MmsIndexManager();
    /**
     * This generator runs the first query for insert and update. MmsIndexManager uses its own
     * static generator for fallbacks and per-message lookups.
     */
    private MmsCursorGenerator mmsCursorGenerator = new MmsCursorGenerator();

    public MmsSqlIndexManager(AbstractTaskScheduler taskScheduler,
                              Context context) {
        super(taskScheduler, context);
    }

    @Override
    public List<IndexForm> getIndexForm() {
        return mmsIndexManager.getIndexForm();
    }

    @Override
    public List<IndexData> getInsertIndexData(Context context,
            List<String> strings, int userId) {
        return mmsIndexManager.insertIndex(mmsCursorGenerator, context, strings, userId);
    }

    @Override
    public List<IndexData> getUpdateIndexData(Context context,
            List<String> strings, int userId) {
        return mmsIndexManager.updateIndex(mmsCursorGenerator, context, strings, userId);
    }

    @Override
    public List<IndexData> getDeleteIndexData(Context context,
            List<String> strings, int userId) {
        return mmsIndexManager.deleteIndex(context, strings, userId);
    }

}
