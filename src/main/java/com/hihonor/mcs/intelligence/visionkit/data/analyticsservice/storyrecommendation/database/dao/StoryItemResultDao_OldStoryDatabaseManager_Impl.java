/*
 * Stores and reads StoryItemResultDb objects in the StoryItemResult table through a Room database,
 * implementing StoryItemResultDao. The constructor builds one insertion adapter, one deletion
 * adapter and three reusable update/delete statements, all bound to the same database handle. Each
 * write method first asserts it is not inside a suspending transaction, then runs its statement
 * between beginTransaction, setTransactionSuccessful and endTransaction, so a failure rolls the
 * change back. The two query methods bind arguments into a pooled RoomSQLiteQuery, copy every
 * cursor row into a new StoryItemResultDb, and close the cursor and release the query in a finally
 * block.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.StoryItemResultDb;

import java.util.ArrayList;
import java.util.List;

public final class StoryItemResultDao_OldStoryDatabaseManager_Impl
    implements StoryItemResultDao {
  /**
   * Database that owns every adapter and statement below; all transactions in this class are
   * opened and ended on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StoryItemResultDb> __insertionAdapterOfStoryItemResultDb;

  private final EntityDeletionOrUpdateAdapter<StoryItemResultDb> __deletionAdapterOfStoryItemResultDb;

  /**
   * Compiled once and reused: each user acquires it, binds fresh arguments and releases it in a
   * finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteInvalidData;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStoryItemResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataWithId;

  public StoryItemResultDao_OldStoryDatabaseManager_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoryItemResultDb = new EntityInsertionAdapter<StoryItemResultDb>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites an existing row with the same key instead of failing.
        // nullif(?, 0) turns an _id of 0 into NULL so SQLite assigns a new rowid; e.g. an object
        // with _id 0 becomes a new row, while one with _id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `StoryItemResult` (`_id`,`resultId`,`storyType`,`photoId`,`photoPath`,`title`,`coverId`,`coverPath`,`isRecommendation`,`storageTime`,`localeCountry`,`localeLanguage`,`titleVariable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryItemResultDb value) {
        // Placeholders are numbered from 1 in the column order of the INSERT text, so reordering
        // columns there means renumbering here. Each String field is checked so a null value is
        // stored as SQL NULL.
        stmt.bindLong(1, value._id);
        if (value.resultId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.resultId);
        }
        if (value.storyType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.storyType);
        }
        if (value.photoId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.photoId);
        }
        if (value.photoPath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.photoPath);
        }
        if (value.title == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.title);
        }
        if (value.coverId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.coverId);
        }
        if (value.coverPath == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.coverPath);
        }
        if (value.isRecommendation == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.isRecommendation);
        }
        // storageTime is a primitive long, so it is never NULL; an unset field is stored as 0.
        stmt.bindLong(10, value.storageTime);
        if (value.localeCountry == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.localeCountry);
        }
        if (value.localeLanguage == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.localeLanguage);
        }
        if (value.titleVariable == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.titleVariable);
        }
      }
    };
    this.__deletionAdapterOfStoryItemResultDb = new EntityDeletionOrUpdateAdapter<StoryItemResultDb>(__db) {
      @Override
      public String createQuery() {
        // Only _id is used, so other field values on the object do not matter; an object whose _id
        // matches no row deletes nothing.
        return "DELETE FROM `StoryItemResult` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryItemResultDb value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfDeleteInvalidData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict less-than: with a cutoff of 1000, a row stored at 999 with the matching flag is
        // removed, but one stored at exactly 1000 is kept.
        final String _query = "delete from StoryItemResult where storageTime < ? and isRecommendation = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStoryItemResult = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the flag column of the row with the given _id; all other columns keep their
        // values.
        final String _query = "update StoryItemResult set isRecommendation = ? where _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDataWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from StoryItemResult where _id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertStoryItemResult(final List<StoryItemResultDb> storyItemResultList) {
    // Checks the caller is not inside a suspending transaction before doing this blocking work.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in under one transaction: if any insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the whole list.
      __insertionAdapterOfStoryItemResultDb.insert(storyItemResultList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStoryItemResult(final StoryItemResultDb storyItemResultDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction wrapping as the list overload, applied to one object.
      __insertionAdapterOfStoryItemResultDb.insert(storyItemResultDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStoryItemResult(final List<StoryItemResultDb> storyItemResultList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each element by its _id inside one transaction; the number of removed rows is not
      // returned to the caller.
      __deletionAdapterOfStoryItemResultDb.handleMultiple(storyItemResultList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteInvalidData(final long storageTime, final String isRecommendation) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts; release in the finally block returns the
    // statement for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInvalidData.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storageTime);
    _argIndex = 2;
    // A null flag binds SQL NULL, and "isRecommendation = NULL" is never true in SQL, so a null
    // argument deletes no rows and returns 0.
    if (isRecommendation == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, isRecommendation);
    }
    __db.beginTransaction();
    try {
      // Row count from the delete; the finally block ends the transaction and releases the
      // statement before this value reaches the caller.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInvalidData.release(_stmt);
    }
  }

  @Override
  public int updateStoryItemResult(final String isRecommend, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStoryItemResult.acquire();
    int _argIndex = 1;
    if (isRecommend == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, isRecommend);
    }
    _argIndex = 2;
    // The int id is widened to long for binding; the statement is reused, so every placeholder is
    // rebound on each call.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStoryItemResult.release(_stmt);
    }
  }

  @Override
  public int deleteDataWithId(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataWithId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDataWithId.release(_stmt);
    }
  }

  @Override
  public List<StoryItemResultDb> queryNonRecommendResult(final String isRecommendation) {
    final String _sql = "select * from StoryItemResult where isRecommendation = ?";
    // Borrows a query object from Room's pool sized for one argument; it must be released, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteInvalidData, a null argument compares with NULL, matches no row and yields an
    // empty list.
    if (isRecommendation == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, isRecommendation);
    }
    __db.assertNotSuspendingTransaction();
    final List<StoryItemResultDb> _result;
    // false asks Room not to copy the cursor into memory first; null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop so each row is read by index; a
      // missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "resultId");
      final int _cursorIndexOfStoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "storyType");
      final int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photoId");
      final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photoPath");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverId");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
      final int _cursorIndexOfIsRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommendation");
      final int _cursorIndexOfStorageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "storageTime");
      final int _cursorIndexOfLocaleCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "localeCountry");
      final int _cursorIndexOfLocaleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "localeLanguage");
      final int _cursorIndexOfTitleVariable = CursorUtil.getColumnIndexOrThrow(_cursor, "titleVariable");
      // List is presized to the row count; a query with no matches returns an empty list, not
      // null.
      final List<StoryItemResultDb> _result_1 = new ArrayList<StoryItemResultDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoryItemResultDb _item;
        _item = new StoryItemResultDb();
        // Fields are copied in the same order as the binding in the insertion adapter; String
        // columns holding NULL come back as null.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.resultId = _cursor.getString(_cursorIndexOfResultId);
        _item.storyType = _cursor.getString(_cursorIndexOfStoryType);
        _item.photoId = _cursor.getString(_cursorIndexOfPhotoId);
        _item.photoPath = _cursor.getString(_cursorIndexOfPhotoPath);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.coverId = _cursor.getString(_cursorIndexOfCoverId);
        _item.coverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _item.isRecommendation = _cursor.getString(_cursorIndexOfIsRecommendation);
        _item.storageTime = _cursor.getLong(_cursorIndexOfStorageTime);
        _item.localeCountry = _cursor.getString(_cursorIndexOfLocaleCountry);
        _item.localeLanguage = _cursor.getString(_cursorIndexOfLocaleLanguage);
        _item.titleVariable = _cursor.getString(_cursorIndexOfTitleVariable);
        _result_1.add(_item);
      }
      _result = _result_1;
    } finally {
      // Runs even if reading a row throws, so the cursor is closed and the pooled query returned
      // in every case.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public List<StoryItemResultDb> queryAllData() {
    // Same row mapping as queryNonRecommendResult, but with no WHERE clause and a pool slot for
    // zero arguments.
    final String _sql = "select * from StoryItemResult";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final List<StoryItemResultDb> _result;
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "resultId");
      final int _cursorIndexOfStoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "storyType");
      final int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photoId");
      final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photoPath");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverId");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
      final int _cursorIndexOfIsRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommendation");
      final int _cursorIndexOfStorageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "storageTime");
      final int _cursorIndexOfLocaleCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "localeCountry");
      final int _cursorIndexOfLocaleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "localeLanguage");
      final int _cursorIndexOfTitleVariable = CursorUtil.getColumnIndexOrThrow(_cursor, "titleVariable");
      // The whole table is loaded into this list in one pass, so its size grows with the number of
      // stored rows.
      final List<StoryItemResultDb> _result_1 = new ArrayList<StoryItemResultDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoryItemResultDb _item;
        _item = new StoryItemResultDb();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.resultId = _cursor.getString(_cursorIndexOfResultId);
        _item.storyType = _cursor.getString(_cursorIndexOfStoryType);
        _item.photoId = _cursor.getString(_cursorIndexOfPhotoId);
        _item.photoPath = _cursor.getString(_cursorIndexOfPhotoPath);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.coverId = _cursor.getString(_cursorIndexOfCoverId);
        _item.coverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _item.isRecommendation = _cursor.getString(_cursorIndexOfIsRecommendation);
        _item.storageTime = _cursor.getLong(_cursorIndexOfStorageTime);
        _item.localeCountry = _cursor.getString(_cursorIndexOfLocaleCountry);
        _item.localeLanguage = _cursor.getString(_cursorIndexOfLocaleLanguage);
        _item.titleVariable = _cursor.getString(_cursorIndexOfTitleVariable);
        _result_1.add(_item);
      }
      _result = _result_1;
    } finally {
      // Closing the cursor and releasing the query happen on both the normal and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }
}
