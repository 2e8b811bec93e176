/*
 * Backs the scheduler's task storage with IndexTaskDao. Writes turn each IndexTaskItem into an
 * IndexTaskDbItem through serialize. Reads turn rows back through deserialize and wrap the list in
 * an in-memory IndexTaskQueue. The DAO is looked up from DataManager with the app context on every
 * call, so this class holds no state.
 */
package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.ITaskDatabaseManager;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskItem;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskQueue;
import com.hihonor.searchservice.server.controller.tasker.db.dao.IndexTaskDao;
import com.hihonor.searchservice.server.controller.tasker.db.manager.DataManager;
import com.hihonor.searchservice.server.controller.tasker.db.po.IndexTaskDbItem;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Task storage in the index_task table of DataManager. The scheduler passes the task type as the
 * first argument of queryTask and taskCount, and the package as the second.
 */
public class TaskIndexDBMgrImpl implements ITaskDatabaseManager {
    private IndexTaskDao getDao() {
        return DataManager.getInstance(EnvUtil.getInstance().getContext()).getIndexTaskDao();
    }

    private static IndexTaskDbItem toDbItem(IndexTaskItem item) {
        IndexTaskDbItem dbItem = new IndexTaskDbItem();
        dbItem.serialize(item);
        return dbItem;
    }

    /**
     * All rows are read and deserialized before the queue is returned. So close has nothing to
     * release, and the queue does not reflect later table changes.
     */
    private static IndexTaskQueue toQueue(List<IndexTaskDbItem> dbItems) {
        List<IndexTaskItem> items = new ArrayList<>(dbItems.size());
        for (IndexTaskDbItem dbItem : dbItems) {
            items.add(dbItem.deserialize());
        }
        return new IndexTaskQueue() {
            @Override
            public void close() {
            }

            @Override
            public int size() {
                return items.size();
            }

            @Override
            public Iterator<IndexTaskItem> iterator() {
                return items.iterator();
            }
        };
    }

    @Override
    public IndexTaskQueue queryTask(String taskType) {
        return toQueue(getDao().queryByType(taskType));
    }

    @Override
    public IndexTaskQueue queryTask(String taskType, String pkgName) {
        return toQueue(getDao().queryByTypeAndPkg(taskType, pkgName));
    }

    @Override
    public IndexTaskQueue queryAllTask() {
        return toQueue(getDao().getAll());
    }

    @Override
    public void insertTask(IndexTaskItem item) {
        // The DAO inserts with INSERT OR IGNORE, so an item whose id already has a row is skipped
        // without an error.
        getDao().insertIndexTaskItem(toDbItem(item));
    }

    @Override
    public void insertTasks(List<IndexTaskItem> items) {
        // All items go to one DAO call, which IndexTaskDao_Impl runs in a single transaction.
        List<IndexTaskDbItem> dbItems = new ArrayList<>(items.size());
        items.forEach(item -> dbItems.add(toDbItem(item)));
        getDao().insertIndexTaskItemsAll(dbItems);
    }

    @Override
    public boolean updateTask(IndexTaskItem item) {
        // An item without an id can match no row, so it is refused. With an id, true is returned
        // whether or not a row matched.
        if (item.getId() == null) {
            return false;
        }
        getDao().updateItem(toDbItem(item));
        return true;
    }

    @Override
    public boolean deleteTask(IndexTaskItem item) {
        // True only when at least one row with the item's id was removed; a null id removes
        // nothing.
        return getDao().delete(toDbItem(item)) > 0;
    }

    @Override
    public int allTaskCount() {
        return getDao().count();
    }

    @Override
    public int taskCount(String taskType) {
        return getDao().count(taskType);
    }

    @Override
    public int taskCount(String taskType, String pkgName) {
        return getDao().count(taskType, pkgName);
    }
}
