/*
 * Stores and reads photo-label link rows in the PhotoLabelConnect table through Room. The
 * constructor builds four reusable statements once, all on the same database: an insert-or-replace
 * adapter, a delete-by-_id adapter, and shared delete-by-hash and delete-all statements. Each
 * write method runs its statement inside its own transaction, which commits only if the statement
 * finishes without throwing. The one read method maps every matching row into a new entity object.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoLabelConnectDb;

import java.util.ArrayList;
import java.util.List;

public final class PhotoLabelConnectDao_Impl implements PhotoLabelConnectDao {
  /**
   * The single database that every adapter and statement here is bound to; all transactions begin
   * and end on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PhotoLabelConnectDb> __insertionAdapterOfPhotoLabelConnectDb;

  private final EntityDeletionOrUpdateAdapter<PhotoLabelConnectDb> __deletionAdapterOfPhotoLabelConnectDb;

  private final SharedSQLiteStatement __preparedStmtOfDeletePhotoLabelConnectByHash;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PhotoLabelConnectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Uses INSERT OR REPLACE, so a row that clashes with a stored one on a unique key overwrites
    // it instead of failing.
    this.__insertionAdapterOfPhotoLabelConnectDb = new EntityInsertionAdapter<PhotoLabelConnectDb>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL for the key when the entity's _id is 0, so a fresh entity never
        // writes the literal key 0, while a nonzero _id such as 7 is written as 7.
        return "INSERT OR REPLACE INTO `PhotoLabelConnect` (`_id`,`localId`,`hash`,`path`,`labelId`,`conf`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      // Placeholders are bound by position in the column order above; the three text fields get an
      // explicit bindNull when null, and labelId and conf are bound directly as numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoLabelConnectDb value) {
        stmt.bindLong(1, value._id);
        if (value.localId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.localId);
        }
        if (value.hash == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.hash);
        }
        if (value.path == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.path);
        }
        stmt.bindLong(5, value.labelId);
        stmt.bindDouble(6, value.conf);
      }
    };
    // Matches on _id alone, so the other fields of a passed entity are ignored, and an _id that
    // matches no row deletes nothing.
    this.__deletionAdapterOfPhotoLabelConnectDb = new EntityDeletionOrUpdateAdapter<PhotoLabelConnectDb>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PhotoLabelConnect` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoLabelConnectDb value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfDeletePhotoLabelConnectByHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PhotoLabelConnect WHERE hash = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PhotoLabelConnect";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list in one transaction, so if any insert throws, endTransaction rolls back
   * the rows already written; an empty list runs no insert and commits an empty transaction.
   */
  @Override
  public void insertPhotoLabelConnect(final List<PhotoLabelConnectDb> photoLabelConnectList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhotoLabelConnectDb.insert(photoLabelConnectList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes each listed entity by its _id inside one transaction, so a failure on a later item
   * also undoes the earlier deletes.
   */
  @Override
  public void deletePhotoLabelConnect(final List<PhotoLabelConnectDb> photoLabelConnectList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPhotoLabelConnectDb.handleMultiple(photoLabelConnectList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePhotoLabelConnectByHash(final String hash) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and released in the finally block after the
    // transaction ends, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhotoLabelConnectByHash.acquire();
    int _argIndex = 1;
    // A null hash binds NULL, and because hash = NULL is never true in SQL, this deletes no rows
    // at all.
    if (hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, hash);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePhotoLabelConnectByHash.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Empties the table with one statement, using the same acquire, transaction and release order
    // as the delete by hash.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PhotoLabelConnectDb> queryPhotoLabel(final String hash) {
    final String _sql = "SELECT * FROM PhotoLabelConnect WHERE hash = ?";
    // The pooled query is sized for one argument; a null hash binds NULL, which matches no row, so
    // the result is an empty list rather than the rows whose hash is null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hash);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, and getColumnIndexOrThrow
      // fails if any of the six columns is absent.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "labelId");
      final int _cursorIndexOfConf = CursorUtil.getColumnIndexOrThrow(_cursor, "conf");
      // Sized to the row count; for example, three rows sharing hash "abc" give a list of three
      // new entities in the order the cursor returns them.
      final List<PhotoLabelConnectDb> _result = new ArrayList<PhotoLabelConnectDb>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhotoLabelConnectDb _item;
        _item = new PhotoLabelConnectDb();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.localId = _cursor.getString(_cursorIndexOfLocalId);
        _item.hash = _cursor.getString(_cursorIndexOfHash);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _item.labelId = _cursor.getInt(_cursorIndexOfLabelId);
        _item.conf = _cursor.getFloat(_cursorIndexOfConf);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen in finally, so both are
      // freed even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
