/*
 * Reads and writes rows of the index_task_opr table through a Room database, mapping each row to
 * and from an IndexTaskOprDbItem. The constructor builds four reusable statements:
 * insert-or-replace, delete by id, update by id, and delete by type. The write methods run those
 * statements inside a transaction that each call begins and ends on __db itself. The read methods
 * build a one-shot RoomSQLiteQuery, copy each cursor row into a new item field by field, and
 * release the cursor and query in finally. The ten columns appear in the same order in the insert
 * bind, the update bind and both select mappings, so a schema change must touch all four.
 */
package com.hihonor.searchservice.server.controller.tasker.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.searchservice.server.controller.tasker.db.po.IndexTaskOprDbItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IndexTaskOprDao_Impl implements IndexTaskOprDao {
  // Database every adapter and query runs against; all transactions in this class are begun,
  // marked successful and ended on it.
  private final RoomDatabase __db;

  // Reused insert statement; because of OR REPLACE, an item whose id already has a row replaces
  // that row instead of failing on the key.
  private final EntityInsertionAdapter<IndexTaskOprDbItem> __insertionAdapterOfIndexTaskOprDbItem;

  // Deletes by id alone; every other field of the passed item is ignored when matching.
  private final EntityDeletionOrUpdateAdapter<IndexTaskOprDbItem> __deletionAdapterOfIndexTaskOprDbItem;

  // Updates the row whose id matches the item's id; OR ABORT makes a constraint violation throw
  // and undo just that statement.
  private final EntityDeletionOrUpdateAdapter<IndexTaskOprDbItem> __updateAdapterOfIndexTaskOprDbItem;

  // Shared statement for deleteByType; it must be acquired before use and released afterwards so
  // the compiled statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  public IndexTaskOprDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIndexTaskOprDbItem = new EntityInsertionAdapter<IndexTaskOprDbItem>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 10 follow the column list in order, and the bind calls below must fill
        // them in that same order.
        return "INSERT OR REPLACE INTO `index_task_opr` (`id`,`pkg_name`,`op`,`user_id`,`type`,`run_times`,`priority`,`status`,`start_time`,`task_body`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndexTaskOprDbItem value) {
        // Every field is a boxed value that may be null, so each one is bound as SQL NULL when
        // absent, because bindLong and bindString need a real value.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.pkgName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.pkgName);
        }
        if (value.op == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.op);
        }
        if (value.userId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.userId);
        }
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.type);
        }
        if (value.runTimes == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.runTimes);
        }
        if (value.priority == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.priority);
        }
        if (value.status == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.status);
        }
        if (value.startTime == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.startTime);
        }
        if (value.taskBody == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.taskBody);
        }
      }
    };
    this.__deletionAdapterOfIndexTaskOprDbItem = new EntityDeletionOrUpdateAdapter<IndexTaskOprDbItem>(__db) {
      @Override
      public String createQuery() {
        // In SQL, "id = NULL" is never true, so deleting an item whose id is null removes zero
        // rows.
        return "DELETE FROM `index_task_opr` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndexTaskOprDbItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfIndexTaskOprDbItem = new EntityDeletionOrUpdateAdapter<IndexTaskOprDbItem>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders: ten for the SET list and an eleventh for the WHERE id, so an item
        // whose id is null updates no row.
        return "UPDATE OR ABORT `index_task_opr` SET `id` = ?,`pkg_name` = ?,`op` = ?,`user_id` = ?,`type` = ?,`run_times` = ?,`priority` = ?,`status` = ?,`start_time` = ?,`task_body` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndexTaskOprDbItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.pkgName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.pkgName);
        }
        if (value.op == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.op);
        }
        if (value.userId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.userId);
        }
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.type);
        }
        if (value.runTimes == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.runTimes);
        }
        if (value.priority == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.priority);
        }
        if (value.status == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.status);
        }
        if (value.startTime == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.startTime);
        }
        if (value.taskBody == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.taskBody);
        }
        // Binds the WHERE key with the same id that was bound to SET id, so the row keeps its key
        // and only the other columns change.
        if (value.id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With a single placeholder, "in (?)" matches one exact type string, so "a,b" is compared
        // as one value rather than a list, and a null type matches no rows.
        final String _query = "DELETE FROM index_task_opr WHERE type in (?)";
        return _query;
      }
    };
  }

  @Override
  public void insert(final IndexTaskOprDbItem item) {
    // Throws if called inside a suspending transaction, because every method here blocks the
    // calling thread; the same guard opens each method below.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfIndexTaskOprDbItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<IndexTaskOprDbItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per item, in list order; the whole list shares one transaction, so a
      // failure on any item rolls back all of them.
      List<Long> _result = __insertionAdapterOfIndexTaskOprDbItem.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertIndexTaskItem(final IndexTaskOprDbItem indexTaskItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row, which under OR REPLACE can be the id of a row that
      // was replaced.
      long _result = __insertionAdapterOfIndexTaskOprDbItem.insertAndReturnId(indexTaskItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertIndexTaskItemsAll(final List<IndexTaskOprDbItem> indexTaskItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same single-transaction rule as the list insert above, but the row ids are not returned.
      __insertionAdapterOfIndexTaskOprDbItem.insert(indexTaskItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final IndexTaskOprDbItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so deleting an id that has no row passes silently.
      __deletionAdapterOfIndexTaskOprDbItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final IndexTaskOprDbItem indexTaskItem) {
    __db.assertNotSuspendingTransaction();
    int _result = 0;
    __db.beginTransaction();
    try {
      // Returns 0 or 1, because the match is on id alone.
      _result += __deletionAdapterOfIndexTaskOprDbItem.handle(indexTaskItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<IndexTaskOprDbItem> indexTaskItems) {
    __db.assertNotSuspendingTransaction();
    int _result = 0;
    __db.beginTransaction();
    try {
      // Sums the rows deleted for each item; for example, three items where one id has no row give
      // 2.
      _result += __deletionAdapterOfIndexTaskOprDbItem.handleMultiple(indexTaskItems);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(final IndexTaskOprDbItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An item whose id matches no row changes nothing and raises no error.
      __updateAdapterOfIndexTaskOprDbItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByType(final String type) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in finally after it
    // ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    int _argIndex = 1;
    // A null type binds NULL, and "type in (NULL)" matches nothing, so the result is 0.
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which can be 0 when no row has that type.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public List<IndexTaskOprDbItem> getAll() {
    final String _sql = "SELECT `index_task_opr`.`id` AS `id`, `index_task_opr`.`pkg_name` AS `pkg_name`, `index_task_opr`.`op` AS `op`, `index_task_opr`.`user_id` AS `user_id`, `index_task_opr`.`type` AS `type`, `index_task_opr`.`run_times` AS `run_times`, `index_task_opr`.`priority` AS `priority`, `index_task_opr`.`status` AS `status`, `index_task_opr`.`start_time` AS `start_time`, `index_task_opr`.`task_body` AS `task_body` FROM index_task_opr";
    // The query has no placeholders, so zero bind arguments are reserved.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by its alias before the loop; a missing alias throws
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_name");
      final int _cursorIndexOfOp = CursorUtil.getColumnIndexOrThrow(_cursor, "op");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRunTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "run_times");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTaskBody = CursorUtil.getColumnIndexOrThrow(_cursor, "task_body");
      // The list is sized to the cursor's row count, so the loop adds rows without growing it.
      final List<IndexTaskOprDbItem> _result = new ArrayList<IndexTaskOprDbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IndexTaskOprDbItem _item;
        _item = new IndexTaskOprDbItem();
        // The isNull checks keep SQL NULL as a null field; reading the column as a number directly
        // would not preserve the absence of a value.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        // String columns need no isNull check, because getString returns null for SQL NULL.
        _item.pkgName = _cursor.getString(_cursorIndexOfPkgName);
        if (_cursor.isNull(_cursorIndexOfOp)) {
          _item.op = null;
        } else {
          _item.op = _cursor.getInt(_cursorIndexOfOp);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _item.type = _cursor.getString(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfRunTimes)) {
          _item.runTimes = null;
        } else {
          _item.runTimes = _cursor.getInt(_cursorIndexOfRunTimes);
        }
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _item.priority = null;
        } else {
          _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        }
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          // start_time is the only column read as a long; the other numeric columns are read as
          // int.
          _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _item.taskBody = _cursor.getString(_cursorIndexOfTaskBody);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor and releasing the query in finally frees both even when mapping a row
      // throws.
      _statement.release();
    }
  }

  @Override
  public List<IndexTaskOprDbItem> queryByType(final String type) {
    // Plain equality on type; a null argument binds NULL, "type = NULL" is never true, so
    // queryByType(null) returns an empty list.
    final String _sql = "SELECT `index_task_opr`.`id` AS `id`, `index_task_opr`.`pkg_name` AS `pkg_name`, `index_task_opr`.`op` AS `op`, `index_task_opr`.`user_id` AS `user_id`, `index_task_opr`.`type` AS `type`, `index_task_opr`.`run_times` AS `run_times`, `index_task_opr`.`priority` AS `priority`, `index_task_opr`.`status` AS `status`, `index_task_opr`.`start_time` AS `start_time`, `index_task_opr`.`task_body` AS `task_body` FROM index_task_opr WHERE type  = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    // Rows are mapped exactly as in getAll, with the same index lookups and null handling for each
    // column.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_name");
      final int _cursorIndexOfOp = CursorUtil.getColumnIndexOrThrow(_cursor, "op");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRunTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "run_times");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTaskBody = CursorUtil.getColumnIndexOrThrow(_cursor, "task_body");
      final List<IndexTaskOprDbItem> _result = new ArrayList<IndexTaskOprDbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IndexTaskOprDbItem _item;
        _item = new IndexTaskOprDbItem();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        _item.pkgName = _cursor.getString(_cursorIndexOfPkgName);
        if (_cursor.isNull(_cursorIndexOfOp)) {
          _item.op = null;
        } else {
          _item.op = _cursor.getInt(_cursorIndexOfOp);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _item.type = _cursor.getString(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfRunTimes)) {
          _item.runTimes = null;
        } else {
          _item.runTimes = _cursor.getInt(_cursorIndexOfRunTimes);
        }
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _item.priority = null;
        } else {
          _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        }
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _item.taskBody = _cursor.getString(_cursorIndexOfTaskBody);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both resources are freed even if the loop throws part way through.
      _statement.release();
    }
  }

  @Override
  public int queryOprCount() {
    // COUNT(*) always returns exactly one row, and an empty table yields 0.
    final String _sql = "SELECT COUNT(*) FROM index_task_opr";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The 0 fallback only applies if the cursor has no first row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading the count throws.
      _cursor.close();
      _statement.release();
    }
  }
}
