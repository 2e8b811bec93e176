/*
 * Implements the user_behavior DAO directly on Room's low-level API. The constructor builds
 * reusable insert, delete, update and delete-by-time statements bound to one RoomDatabase. Each
 * write runs one of them inside a transaction, and each read runs a pooled query through a cursor.
 * Every write follows the same begin, mark-successful, end-in-finally pattern, so a failure before
 * the success mark rolls the whole batch back. Reads copy each cursor row, column by column, into
 * a new UserBehaviorItem, and always close the cursor and return the query object to Room's pool.
 */
package com.hihonor.searchservice.server.controller.dfx.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.searchservice.server.controller.dfx.db.po.UserBehaviorItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class UserBehaviorItemDao_Impl implements UserBehaviorItemDao {
    /**
     * The database that every statement and cursor goes through; it also owns the transaction that
     * each write method opens and closes.
     */
    private final RoomDatabase __db;

    /**
     * Shared by insert, both insertUserBehavior overloads and the list insert, so all four write
     * through the same INSERT OR REPLACE statement.
     */
    private final EntityInsertionAdapter<UserBehaviorItem> __insertionAdapterOfUserBehaviorItem;

    /**
     * Matches rows by primary key alone, so only the id of each passed item matters to deleteItem
     * and deleteAll.
     */
    private final EntityDeletionOrUpdateAdapter<UserBehaviorItem> __deletionAdapterOfUserBehaviorItem;

    /**
     * Used only by updateItem.
     */
    private final EntityDeletionOrUpdateAdapter<UserBehaviorItem> __updateAdapterOfUserBehaviorItem;

    /**
     * Used by deleteDataByTime, which acquires the shared statement before binding and releases it
     * after use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDataByTime;

    /**
     * Only stores the database and creates the statement holders; each holder prepares its SQL
     * when a method first uses it.
     */
    public UserBehaviorItemDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The insert statement is reused across calls, so bind must set every parameter each time.
        this.__insertionAdapterOfUserBehaviorItem = new EntityInsertionAdapter<UserBehaviorItem>(__db) {
                    @Override
                    public String createQuery() {
                        // nullif(?, 0) sends an id of 0 as NULL, so an item that was never saved
                        // gets a key generated by SQLite. A nonzero id that matches an existing
                        // row replaces that row whole. Example: id 0 adds a new row, while id 5
                        // with row 5 present overwrites row 5.
                        return "INSERT OR REPLACE INTO `user_behavior` (`id`,`identifier`,`floor_id`,`floor_position`,`item_position`,`operation`,`time`,`query`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, UserBehaviorItem value) {
                        // The parameter order must match the column list above: 1 id, 2
                        // identifier, 3 floor_id, 4 floor_position, 5 item_position, 6 operation,
                        // 7 time, 8 query.
                        stmt.bindLong(1, value.id);
                        // Null string fields are bound as SQL NULL because bindString does not
                        // accept null; the numeric fields are bound directly.
                        if (value.identifier == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.identifier);
                        }
                        if (value.floorId == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.floorId);
                        }
                        stmt.bindLong(4, value.floorPosition);
                        stmt.bindLong(5, value.itemPosition);
                        if (value.operation == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, value.operation);
                        }
                        if (value.timeStamp == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, value.timeStamp);
                        }
                        if (value.query == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, value.query);
                        }
                    }
                };
        this.__deletionAdapterOfUserBehaviorItem = new EntityDeletionOrUpdateAdapter<UserBehaviorItem>(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM `user_behavior` WHERE `id` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, UserBehaviorItem value) {
                        // Only id is bound; every other field of the item is ignored when
                        // deleting.
                        stmt.bindLong(1, value.id);
                    }
                };
        this.__updateAdapterOfUserBehaviorItem = new EntityDeletionOrUpdateAdapter<UserBehaviorItem>(__db) {
                    @Override
                    public String createQuery() {
                        // The first eight parameters are the new values and the ninth is the id in
                        // WHERE, so the row is found by the item's id and its id is rewritten to
                        // the same value. OR ABORT stops the statement and backs out its change on
                        // a constraint conflict, instead of replacing another row.
                        return "UPDATE OR ABORT `user_behavior` SET `id` = ?,`identifier` = ?,`floor_id` = ?,`floor_position` = ?,`item_position` = ?,`operation` = ?,`time` = ?,`query` = ? WHERE `id` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, UserBehaviorItem value) {
                        stmt.bindLong(1, value.id);
                        if (value.identifier == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.identifier);
                        }
                        if (value.floorId == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.floorId);
                        }
                        stmt.bindLong(4, value.floorPosition);
                        stmt.bindLong(5, value.itemPosition);
                        if (value.operation == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, value.operation);
                        }
                        if (value.timeStamp == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, value.timeStamp);
                        }
                        if (value.query == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, value.query);
                        }
                        // The same id again, for the WHERE clause; a different value here would
                        // update some other row.
                        stmt.bindLong(9, value.id);
                    }
                };
        this.__preparedStmtOfDeleteDataByTime = new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        // The cutoff is bound per call, as a string, in the same form the insert
                        // adapter writes time.
                        return "DELETE FROM user_behavior WHERE time < ?";
                    }
                };
    }

    /**
     * Same statement and transaction as insertUserBehavior(item); this overrides the insert
     * inherited from SearchDao.
     */
    @Override
    public void insert(final UserBehaviorItem item) {
        // Fails fast if the calling thread is inside a suspending (coroutine) transaction, which
        // this blocking transaction must not be mixed into.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfUserBehaviorItem.insert(item);
            // Marks the transaction to commit; without this mark, endTransaction in finally rolls
            // back, which is what happens when the insert throws.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the row id for each item in list order; the whole list commits, or none of it does.
     */
    @Override
    public List<Long> insert(final List<UserBehaviorItem> items) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // insertAndReturnIdsList executes the statement once per item, all inside this one
            // transaction.
            List<Long> _result = this.__insertionAdapterOfUserBehaviorItem.insertAndReturnIdsList(items);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Identical in effect to insert(item).
     */
    @Override
    public void insertUserBehavior(final UserBehaviorItem item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfUserBehaviorItem.insert(item);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertUserBehavior(final List<UserBehaviorItem> items) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Unlike the list insert, no ids come back; one failing item rolls back every item in
            // the batch.
            this.__insertionAdapterOfUserBehaviorItem.insert(items);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteItem(final UserBehaviorItem item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Deletes the row whose id equals item.id; if no such row exists, nothing is removed
            // and no error is raised.
            this.__deletionAdapterOfUserBehaviorItem.handle(item);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns how many rows were actually deleted, which can be fewer than the list size when ids
     * are absent or repeated. Example: ids 3, 3, 9 with only row 3 present give 1, because the
     * second delete of 3 and the delete of 9 each remove nothing.
     */
    @Override
    public int deleteAll(final List<UserBehaviorItem> userBehaviors) {
        this.__db.assertNotSuspendingTransaction();
        int _total = 0;
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the delete for each item and sums the rows each one removed.
            _total +=this.__deletionAdapterOfUserBehaviorItem.handleMultiple(userBehaviors);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Rows are matched on item.id; if no row has that id, nothing changes and no error is raised.
     */
    @Override
    public void updateItem(final UserBehaviorItem item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfUserBehaviorItem.handle(item);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Removes rows whose time is strictly below timeStamp and returns how many went. A null cutoff
     * binds NULL, and a comparison with NULL is never true, so the result is 0.
     */
    @Override
    public int deleteDataByTime(final String timeStamp) {
        this.__db.assertNotSuspendingTransaction();
        // Parameters are bound before the transaction starts; the finally block releases the
        // statement even if the delete fails.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteDataByTime.acquire();
        int _argIndex = 1;
        if (timeStamp == null)  {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, timeStamp);
        }
        this.__db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows the DELETE removed.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            // Released after endTransaction so the shared statement is free for the next call,
            // whether or not the delete succeeded.
            this.__preparedStmtOfDeleteDataByTime.release(_stmt);
        }
    }

    /**
     * Loads the whole table into memory with no ordering or limit, so the cost grows with the
     * number of stored rows.
     */
    @Override
    public List<UserBehaviorItem> getAll() {
        final String _sql = "SELECT `user_behavior`.`id` AS `id`, `user_behavior`.`identifier` AS `identifier`, `user_behavior`.`floor_id` AS `floor_id`, `user_behavior`.`floor_position` AS `floor_position`, `user_behavior`.`item_position` AS `item_position`, `user_behavior`.`operation` AS `operation`, `user_behavior`.`time` AS `time`, `user_behavior`.`query` AS `query` FROM user_behavior";
        // Takes a query object from Room's pool with zero arguments; it is released only after the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // The read runs outside any explicit transaction; the finally block below closes the
        // cursor on every exit.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow
            // fails if a column is absent from the result.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_id");
            final int _cursorIndexOfFloorPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_position");
            final int _cursorIndexOfItemPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "item_position");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
            // Presized to the row count so the list does not grow while rows are copied; an empty
            // table yields an empty list, never null.
            final List<UserBehaviorItem> _result = new ArrayList<UserBehaviorItem>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row once and stops
            // after the last.
            while (_cursor.moveToNext()) {
                final UserBehaviorItem _item;
                _item = new UserBehaviorItem();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.identifier = _cursor.getString(_cursorIndexOfIdentifier);
                _item.floorId = _cursor.getString(_cursorIndexOfFloorId);
                _item.floorPosition = _cursor.getInt(_cursorIndexOfFloorPosition);
                _item.itemPosition = _cursor.getInt(_cursorIndexOfItemPosition);
                _item.operation = _cursor.getString(_cursorIndexOfOperation);
                _item.timeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
                // NULL text columns come back as null strings, mirroring the NULL binding on
                // insert.
                _item.query = _cursor.getString(_cursorIndexOfQuery);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, on both normal
            // and exceptional exits.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows for one identifier and operation whose time is strictly later than timeStamp.
     * Example: rows with times "10", "20" and "30" and a cutoff of "20" give 1. A null identifier,
     * operation or cutoff binds NULL, which equals nothing, so the result is 0.
     */
    @Override
    public int queryCountByIdentifier(final String identifier, final String operation, final String timeStamp) {
        final String _sql = "SELECT count(*) FROM user_behavior WHERE identifier  = ? AND operation = ? AND time > ?";
        // The argument count 3 passed to acquire must equal the number of ? placeholders in _sql.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (identifier == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, identifier);
        }
        _argIndex = 2;
        if (operation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, operation);
        }
        _argIndex = 3;
        if (timeStamp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, timeStamp);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _result;
            // count(*) always yields exactly one row, so the else branch is only a fallback that
            // reports 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Like the three-argument version but with no time bound, so it counts matches over all stored
     * history; null arguments likewise give 0.
     */
    @Override
    public int queryCountByIdentifier(final String identifier, final String operation) {
        final String _sql = "SELECT count(*) FROM user_behavior WHERE identifier  = ? AND operation = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (identifier == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, identifier);
        }
        _argIndex = 2;
        if (operation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, operation);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts by floor_id instead of identifier, with the same strict later-than cutoff and the
     * same 0 result for null arguments.
     */
    @Override
    public int queryCountByFloorId(final String floorId, final String operation, final String timeStamp) {
        final String _sql = "SELECT count(*) FROM user_behavior WHERE floor_id  = ? AND operation = ? AND time > ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (floorId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, floorId);
        }
        _argIndex = 2;
        if (operation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, operation);
        }
        _argIndex = 3;
        if (timeStamp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, timeStamp);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns click rows for one query text and floor whose time is at or after timeInterval.
     * Unlike the count queries, floorId is an int and the cutoff is a long, so both are bound as
     * numbers.
     */
    @Override
    public List<UserBehaviorItem> queryByQuery(final String query, final int floorId, final long timeInterval) {
        final String _sql = "SELECT `user_behavior`.`id` AS `id`, `user_behavior`.`identifier` AS `identifier`, `user_behavior`.`floor_id` AS `floor_id`, `user_behavior`.`floor_position` AS `floor_position`, `user_behavior`.`item_position` AS `item_position`, `user_behavior`.`operation` AS `operation`, `user_behavior`.`time` AS `time`, `user_behavior`.`query` AS `query` FROM user_behavior WHERE `query` = ? AND floor_id = ? AND operation = 'click' AND time >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 2;
        // The int floorId is widened to long by bindLong.
        _statement.bindLong(_argIndex, floorId);
        _argIndex = 3;
        // Used as a lower bound compared directly with time: a row qualifies when its time is
        // greater than or equal to this value.
        _statement.bindLong(_argIndex, timeInterval);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_id");
            final int _cursorIndexOfFloorPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_position");
            final int _cursorIndexOfItemPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "item_position");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
            // Rows are copied in cursor order; the SQL has no ORDER BY, so that order is not
            // guaranteed.
            final List<UserBehaviorItem> _result = new ArrayList<UserBehaviorItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UserBehaviorItem _item;
                _item = new UserBehaviorItem();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.identifier = _cursor.getString(_cursorIndexOfIdentifier);
                _item.floorId = _cursor.getString(_cursorIndexOfFloorId);
                _item.floorPosition = _cursor.getInt(_cursorIndexOfFloorPosition);
                _item.itemPosition = _cursor.getInt(_cursorIndexOfItemPosition);
                _item.operation = _cursor.getString(_cursorIndexOfOperation);
                _item.timeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
                _item.query = _cursor.getString(_cursorIndexOfQuery);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts by floor_id and operation over all stored history, with no time bound; null arguments
     * give 0.
     */
    @Override
    public int queryCountByFloorId(final String floorId, final String operation) {
        final String _sql = "SELECT count(*) FROM user_behavior WHERE floor_id  = ? AND operation = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (floorId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, floorId);
        }
        _argIndex = 2;
        if (operation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, operation);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns up to count click rows for one query text at or after timeInterval, newest first.
     * Example: with five matching clicks and a count of 3, the three latest are returned.
     */
    @Override
    public List<UserBehaviorItem> queryClickItems(final long timeInterval, final String query,
            final int count) {
        final String _sql = "SELECT `user_behavior`.`id` AS `id`, `user_behavior`.`identifier` AS `identifier`, `user_behavior`.`floor_id` AS `floor_id`, `user_behavior`.`floor_position` AS `floor_position`, `user_behavior`.`item_position` AS `item_position`, `user_behavior`.`operation` AS `operation`, `user_behavior`.`time` AS `time`, `user_behavior`.`query` AS `query` FROM user_behavior where operation ='click' AND time >= ? AND query =? ORDER BY time DESC limit ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeInterval);
        _argIndex = 2;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 3;
        // The limit is bound as a parameter; SQLite treats a negative limit as no limit.
        _statement.bindLong(_argIndex, count);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_id");
            final int _cursorIndexOfFloorPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_position");
            final int _cursorIndexOfItemPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "item_position");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
            // Uses the same row-copy loop as getAll; the list keeps the time-descending order set
            // by the SQL.
            final List<UserBehaviorItem> _result = new ArrayList<UserBehaviorItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UserBehaviorItem _item;
                _item = new UserBehaviorItem();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.identifier = _cursor.getString(_cursorIndexOfIdentifier);
                _item.floorId = _cursor.getString(_cursorIndexOfFloorId);
                _item.floorPosition = _cursor.getInt(_cursorIndexOfFloorPosition);
                _item.itemPosition = _cursor.getInt(_cursorIndexOfItemPosition);
                _item.operation = _cursor.getString(_cursorIndexOfOperation);
                _item.timeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
                _item.query = _cursor.getString(_cursorIndexOfQuery);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

}
