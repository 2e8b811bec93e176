package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Query;

import java.util.List;
import java.util.Optional;

/**
 * Base for domains that turn a list of id strings into index data for insert, update and delete,
 * per user.
 */
public abstract class ISqlIndexManager {
    protected AbstractTaskScheduler taskScheduler;
    private final Context context;
    /**
     * 返回此实例的索引形式
     *
     * @return index form
     */
    public abstract List<IndexForm> getIndexForm();

    /**
     * 需要被创建的indexData
     *
     * @param context
     * @param strings strings
     * @param userId
     * @return list of IndexData
     */
    public abstract List<IndexData> getInsertIndexData(Context context, List<String> strings,
            int userId);

    /**
     * 需要被更新的indexData
     *
     * @param context
     * @param strings strings
     * @param userId
     * @return list of IndexData
     */
    public abstract List<IndexData> getUpdateIndexData(Context context, List<String> strings,
            int userId);

    /**
     * 需要被删除的indexData
     *
     * @param strings strings
     * @return list of IndexData
     */
    public abstract List<IndexData> getDeleteIndexData(Context context, List<String> strings,
            int userId);

    /**
     * 需要被删除的查询条件，默认为空
     *
     * @return delete query
     */
    public Optional<Query> getDeleteQuery(Context context, List<String> strings,
            int userId) {
        // An empty query means subclasses delete only through getDeleteIndexData results.
        return Optional.empty();
    }
    /**
     * constructor
     */
    public ISqlIndexManager(AbstractTaskScheduler taskScheduler, Context context) {
        this.taskScheduler = taskScheduler;
        this.context = context;
    }
}
