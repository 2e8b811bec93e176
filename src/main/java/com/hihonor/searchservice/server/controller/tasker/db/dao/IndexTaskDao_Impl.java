/*
 * Implements IndexTaskDao over a RoomDatabase with hand-built SQL. Inserts, updates and deletes by
 * id go through Room adapters whose statements bindItem fills. Queries build a RoomSQLiteQuery
 * from a WHERE fragment and string arguments, and readItem maps the rows back. Each write runs in
 * its own transaction, so an exception before setTransactionSuccessful rolls it back. List queries
 * return rows ordered by id, while the cursor variants hand an open cursor to the caller.
 */
package com.hihonor.searchservice.server.controller.tasker.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.searchservice.server.controller.tasker.db.po.IndexTaskDbItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written DAO for IndexTaskDao. It works on the `index_task` table that DataManager_Impl
 * creates (snake_case columns), since the queries declared on IndexTaskDao name a table and
 * columns that do not exist. A type matches one exact value, as "in (:type)" binds one value.
 */
public final class IndexTaskDao_Impl implements IndexTaskDao {
    /**
     * The column order sets bind positions 1 to 10 in bindItem and the insert's placeholders, so
     * reordering one means reordering the others.
     */
    private static final String COLUMNS = "`id`,`pkg_name`,`op`,`user_id`,`type`,`run_times`,`priority`,"
            + "`status`,`start_time`,`task_body`";

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<IndexTaskDbItem> __insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<IndexTaskDbItem> __deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<IndexTaskDbItem> __updateAdapter;

    /**
     * A reused compiled statement; each acquire in deleteByType must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

    public IndexTaskDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // With INSERT OR IGNORE, a row that breaks a constraint, such as an existing id, is
        // skipped without an error. insertAndReturnIdsList then gives -1 for that item.
        this.__insertionAdapter = new EntityInsertionAdapter<IndexTaskDbItem>(__db) {
            @Override
            public String createQuery() {
                // A null id binds NULL, which SQLite fills with a fresh row id.
                return "INSERT OR IGNORE INTO `index_task` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IndexTaskDbItem value) {
                bindItem(stmt, value);
            }
        };
        // Deletes by id alone. A null id binds NULL, and `id = NULL` matches no row, so nothing is
        // deleted.
        this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<IndexTaskDbItem>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `index_task` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IndexTaskDbItem value) {
                bindLong(stmt, 1, value.id == null ? null : value.id.longValue());
            }
        };
        // Sets every column, id included, from the item. It finds the row by the same id bound at
        // position 11, so the row's id is left as it is.
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<IndexTaskDbItem>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `index_task` SET `id` = ?,`pkg_name` = ?,`op` = ?,`user_id` = ?,`type` = ?,"
                        + "`run_times` = ?,`priority` = ?,`status` = ?,`start_time` = ?,`task_body` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IndexTaskDbItem value) {
                bindItem(stmt, value);
                // Position 11 is the WHERE id; with a null id no row matches and nothing changes.
                bindLong(stmt, 11, value.id == null ? null : value.id.longValue());
            }
        };
        this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM index_task WHERE type = ?";
            }
        };
    }

    /**
     * Binds NULL for a null value, since SupportSQLiteStatement.bindLong and bindString cannot
     * take null themselves.
     */
    private static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, value);
        }
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Widens nullable Integer fields to Long for bindLong and keeps null as null.
     */
    private static Long toLong(Integer value) {
        return value == null ? null : value.longValue();
    }

    /**
     * Positions 1 to 10 follow COLUMNS; startTime is already a Long and is bound without
     * conversion.
     */
    private static void bindItem(SupportSQLiteStatement stmt, IndexTaskDbItem value) {
        bindLong(stmt, 1, toLong(value.id));
        bindString(stmt, 2, value.pkgName);
        bindLong(stmt, 3, toLong(value.op));
        bindLong(stmt, 4, toLong(value.userId));
        bindString(stmt, 5, value.type);
        bindLong(stmt, 6, toLong(value.runTimes));
        bindLong(stmt, 7, toLong(value.priority));
        bindString(stmt, 8, value.status);
        bindLong(stmt, 9, value.startTime);
        bindString(stmt, 10, value.taskBody);
    }

    /**
     * Checks isNull first, because getInt alone cannot tell a stored NULL apart from a number.
     */
    private static Integer getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /**
     * Finds columns by name, so the result does not depend on the SELECT order.
     */
    private static IndexTaskDbItem readItem(Cursor cursor) {
        IndexTaskDbItem item = new IndexTaskDbItem();
        item.id = getInt(cursor, "id");
        item.pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkg_name"));
        item.op = getInt(cursor, "op");
        item.userId = getInt(cursor, "user_id");
        item.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        item.runTimes = getInt(cursor, "run_times");
        item.priority = getInt(cursor, "priority");
        item.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        int startIndex = cursor.getColumnIndexOrThrow("start_time");
        item.startTime = cursor.isNull(startIndex) ? null : cursor.getLong(startIndex);
        item.taskBody = cursor.getString(cursor.getColumnIndexOrThrow("task_body"));
        return item;
    }

    /**
     * Binds each argument as a string at position i + 1, since SQL parameters count from 1. A null
     * argument binds NULL, and `type = ?` then matches no row, so count(null) gives 0.
     */
    private static RoomSQLiteQuery statement(String sql, String... args) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, args[i]);
            }
        }
        return statement;
    }

    private List<IndexTaskDbItem> queryItems(String where, String... args) {
        // Each WHERE fragment begins with a space; the empty fragment selects the whole table.
        RoomSQLiteQuery statement = statement("SELECT " + COLUMNS + " FROM index_task" + where + " ORDER BY id", args);
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            List<IndexTaskDbItem> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(readItem(cursor));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    private int queryCount(String where, String... args) {
        RoomSQLiteQuery statement = statement("SELECT count(0) FROM index_task" + where, args);
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // count(0) always yields one row; the 0 fallback is only for a cursor with no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * The caller closes the cursor.
     */
    private Cursor queryCursor(String where, String... args) {
        // Orders by id like queryItems, so the list and cursor variants return rows in the same
        // order.
        __db.assertNotSuspendingTransaction();
        return __db.query(statement("SELECT " + COLUMNS + " FROM index_task" + where + " ORDER BY id", args));
    }

    /**
     * Delegates to insertIndexTaskItem, so the OR IGNORE rule applies here too.
     */
    @Override
    public void insert(IndexTaskDbItem item) {
        insertIndexTaskItem(item);
    }

    @Override
    public List<Long> insert(List<IndexTaskDbItem> items) {
        // All items go in one transaction: if any insert throws, none are kept. The ids come back
        // in the input order.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            List<Long> result = __insertionAdapter.insertAndReturnIdsList(items);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteItem(IndexTaskDbItem item) {
        // Delegates to delete, so deletion is by id only.
        delete(item);
    }

    @Override
    public void updateItem(IndexTaskDbItem item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the count of changed rows, which this method drops.
            __updateAdapter.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertIndexTaskItem(IndexTaskDbItem indexTaskDbItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(indexTaskDbItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertIndexTaskItemsAll(List<IndexTaskDbItem> tasks) {
        // The same single-transaction insert as insert(List); the returned ids are dropped.
        insert(tasks);
    }

    @Override
    public int deleteByType(String type) {
        __db.assertNotSuspendingTransaction();
        // The type is bound before the transaction starts. The statement is released after the
        // transaction ends, so the next call can reuse it.
        SupportSQLiteStatement stmt = __preparedStmtOfDeleteByType.acquire();
        bindString(stmt, 1, type);
        __db.beginTransaction();
        try {
            // Returns the number of rows removed; for example, three queued tasks of one type give
            // 3.
            int result = stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByType.release(stmt);
        }
    }

    @Override
    public int delete(IndexTaskDbItem task) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // TaskIndexDBMgrImpl.deleteTask reads a positive count here as success.
            int result = __deletionAdapter.handle(task);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<IndexTaskDbItem> tasks) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Sums the rows removed across all items in one transaction; an item with a null id
            // adds 0.
            int result = __deletionAdapter.handleMultiple(tasks);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<IndexTaskDbItem> getAll() {
        // The empty fragment selects every row, ordered by id.
        return queryItems("");
    }

    @Override
    public int count() {
        return queryCount("");
    }

    @Override
    public int count(String type) {
        // A null type binds NULL and so counts 0.
        return queryCount(" WHERE type = ?", type);
    }

    @Override
    public int count(String type, String pkg) {
        // A null type or package matches no row, giving 0.
        return queryCount(" WHERE type = ? AND pkg_name = ?", type, pkg);
    }

    @Override
    public List<IndexTaskDbItem> queryByType(String type) {
        return queryItems(" WHERE type = ?", type);
    }

    /**
     * The caller must close the returned cursor.
     */
    @Override
    public Cursor queryByTypeCursor(String type) {
        return queryCursor(" WHERE type = ?", type);
    }

    @Override
    public List<IndexTaskDbItem> queryByTypeAndPkg(String type, String pkg) {
        return queryItems(" WHERE type = ? AND pkg_name = ?", type, pkg);
    }

    @Override
    public Cursor queryByTypeAndPkgCursor(String type, String pkg) {
        return queryCursor(" WHERE type = ? AND pkg_name = ?", type, pkg);
    }

    @Override
    public Cursor getAllCursor() {
        return queryCursor("");
    }
}
