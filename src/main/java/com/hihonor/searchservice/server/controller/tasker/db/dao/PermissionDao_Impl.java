/*
 * Stores and queries rows that tie a calling name to a permission string and a domain, on top of a
 * Room database. Entity-level writes go through three adapters built once in the constructor. The
 * fixed-parameter writes reuse four shared statements: each is acquired, bound, run inside a
 * transaction and released in a finally block. Reads acquire a pooled RoomSQLiteQuery per call,
 * run it through DBUtil, then close the cursor and release the query whether or not reading
 * succeeds. Every method first asserts it is not inside a suspending transaction.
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

import com.hihonor.searchservice.server.controller.tasker.db.po.PermissionDbItem;

import java.util.ArrayList;
import java.util.List;

public final class PermissionDao_Impl implements PermissionDao {
  /**
   * Owns the transactions for every adapter and shared statement below, all of which are built
   * against this same instance.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PermissionDbItem> __insertionAdapterOfPermissionDbItem;

  private final EntityDeletionOrUpdateAdapter<PermissionDbItem> __deletionAdapterOfPermissionDbItem;

  private final EntityDeletionOrUpdateAdapter<PermissionDbItem> __updateAdapterOfPermissionDbItem;

  /**
   * Compiled once and reused across calls: acquire() hands the statement out and release() returns
   * it, so every user must release it after binding and running it.
   */
  private final SharedSQLiteStatement __preparedStmtOfCreateCallingPkgPermission;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCallingPkgPermission;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCallingPkgAllPermission;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDomainAllPermission;


  public PermissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif turns an id of 0 into NULL, so SQLite assigns a fresh key, while a nonzero id
    // replaces the row holding that id. For example, id 0 becomes NULL and gets the next key, and
    // id 7 overwrites row 7.
    this.__insertionAdapterOfPermissionDbItem = new EntityInsertionAdapter<PermissionDbItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `permission` (`id`,`callingName`,`permission`,`domain`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PermissionDbItem value) {
        // Columns are bound in the order of the SQL column list, 1 to 4, and null strings are
        // bound as SQL NULL instead of being passed to bindString.
        stmt.bindLong(1, value.id);
        if (value.callingName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.callingName);
        }
        if (value.permission == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.permission);
        }
        if (value.domain == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.domain);
        }
      }
    };
    // Matches on id alone, so the item's other fields are ignored; an id with no row deletes
    // nothing.
    this.__deletionAdapterOfPermissionDbItem = new EntityDeletionOrUpdateAdapter<PermissionDbItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `permission` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PermissionDbItem value) {
        stmt.bindLong(1, value.id);
      }
    };
    // The id is bound twice, as the new value (slot 1) and as the WHERE key (slot 5), so the row
    // keeps its key. OR ABORT makes a constraint failure throw and undo this statement.
    this.__updateAdapterOfPermissionDbItem = new EntityDeletionOrUpdateAdapter<PermissionDbItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `permission` SET `id` = ?,`callingName` = ?,`permission` = ?,`domain` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PermissionDbItem value) {
        stmt.bindLong(1, value.id);
        if (value.callingName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.callingName);
        }
        if (value.permission == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.permission);
        }
        if (value.domain == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.domain);
        }
        stmt.bindLong(5, value.id);
      }
    };
    // Has no conflict clause, and the table built in MIGRATION_2_3 has no unique index on these
    // columns, so calling this twice with the same values stores two rows and the count queries
    // then return 2.
    this.__preparedStmtOfCreateCallingPkgPermission = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "insert into permission (callingName, permission, domain) VALUES (?, ?, ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCallingPkgPermission = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is domain, callingName, permission, which is the order
        // deleteCallingPkgPermission binds them in.
        final String _query = "delete from permission where domain = ? and callingName = ? and permission = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCallingPkgAllPermission = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from permission where callingName = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDomainAllPermission = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from permission where domain = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PermissionDbItem item) {
    // endTransaction rolls back unless setTransactionSuccessful ran first, so an exception from
    // the adapter leaves the table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPermissionDbItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<PermissionDbItem> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per item in list order. All items share one transaction, so a failure
      // on any item undoes the whole batch.
      List<Long> _result = __insertionAdapterOfPermissionDbItem.insertAndReturnIdsList(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final PermissionDbItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A missing row is not an error; the DELETE simply affects zero rows.
      __deletionAdapterOfPermissionDbItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(final PermissionDbItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The item's id selects the row; if no row has that id, nothing changes and no exception is
      // raised.
      __updateAdapterOfPermissionDbItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The parameters arrive as domain, callingPkgName, permission, but the SQL columns are
   * callingName, permission, domain, so the binding below reorders them. For example, ("mail",
   * "com.a", "READ") stores callingName "com.a", permission "READ" and domain "mail".
   */
  @Override
  public void createCallingPkgPermission(final String domain, final String callingPkgName,
      final String permission) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCreateCallingPkgPermission.acquire();
    int _argIndex = 1;
    if (callingPkgName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callingPkgName);
    }
    _argIndex = 2;
    if (permission == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, permission);
    }
    _argIndex = 3;
    if (domain == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, domain);
    }
    // Binding happens before the transaction begins. The release in finally returns the shared
    // statement even if the insert throws.
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCreateCallingPkgPermission.release(_stmt);
    }
  }

  @Override
  public void deleteCallingPkgPermission(final String domain, final String callingPkgName,
      final String permission) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCallingPkgPermission.acquire();
    // A null argument is bound as NULL, and "= NULL" is never true in SQL, so a null domain, name
    // or permission deletes no rows.
    int _argIndex = 1;
    if (domain == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, domain);
    }
    _argIndex = 2;
    if (callingPkgName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callingPkgName);
    }
    _argIndex = 3;
    if (permission == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, permission);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCallingPkgPermission.release(_stmt);
    }
  }

  @Override
  public void deleteCallingPkgAllPermission(final String callingPkgName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCallingPkgAllPermission.acquire();
    int _argIndex = 1;
    if (callingPkgName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callingPkgName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCallingPkgAllPermission.release(_stmt);
    }
  }

  @Override
  public void deleteDomainAllPermission(final String domain) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDomainAllPermission.acquire();
    int _argIndex = 1;
    if (domain == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, domain);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDomainAllPermission.release(_stmt);
    }
  }

  /**
   * Returns the matching row count rather than a flag, so it can exceed 1 when duplicate rows
   * exist. A null argument never matches and yields 0.
   */
  @Override
  public long checkPermissionForRead(final String domain, final String callingName) {
    final String _sql = "select count(*) from permission where callingName = ? and domain = ? and permission = 'READ'";
    // The 2 is the number of bind arguments, used to size the pooled query; release() in finally
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (callingName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, callingName);
    }
    _argIndex = 2;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // count(*) always produces one row, so the 0L branch only covers a cursor that comes back
      // empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long hasPermissionForRead(final String domain) {
    // Counts READ rows on the domain from any caller. The comparison is against the literal
    // 'READ', so a stored "read" is not counted under SQLite's default binary collation.
    final String _sql = "select count(*) from permission where  domain = ? and permission = 'READ'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long checkPermissionForWrite(final String domain, final String callingName) {
    // Same shape as checkPermissionForRead, but it counts rows whose permission is the literal
    // 'WRITE'.
    final String _sql = "select count(*) from permission where callingName = ? and domain = ? and permission = 'WRITE'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (callingName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, callingName);
    }
    _argIndex = 2;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long hasPermissionForWrite(final String domain) {
    // Counts WRITE rows on the domain from any caller; a null domain yields 0.
    final String _sql = "select count(*) from permission where  domain = ? and permission = 'WRITE'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAccessDomains(final String callingName) {
    // distinct lists a domain once, even when the caller holds both READ and WRITE on it. A caller
    // with no rows gets an empty list.
    final String _sql = "select distinct domain from permission where callingName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (callingName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, callingName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized from the cursor's row count and filled in cursor order, which the
      // query does not fix because it has no ORDER BY.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
