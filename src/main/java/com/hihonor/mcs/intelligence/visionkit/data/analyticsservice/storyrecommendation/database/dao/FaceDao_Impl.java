/*
 * Stores, removes and reads Face rows through a RoomDatabase. Each row holds one face with its
 * image hash, path, box coordinates and size, confidence, gender, age, tag and portrait score.
 * Inserts and deletes run inside a transaction that is committed only after the whole list
 * succeeds. Reads bind their argument, run a pooled query, map the cursor, then close the cursor
 * and release the query in finally. Rows are deleted by _id, looked up by hash, and counted by
 * tagId or by distinct hash.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;

import java.util.ArrayList;
import java.util.List;

public final class FaceDao_Impl implements FaceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FaceDb> __insertionAdapterOfFaceDb;

  private final EntityDeletionOrUpdateAdapter<FaceDb> __deletionAdapterOfFaceDb;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceDb = new EntityInsertionAdapter<FaceDb>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL rather than storing 0: _id 0 binds NULL, while _id 7
        // binds 7. With OR REPLACE, a row that collides on a unique column is replaced instead of
        // failing the batch.
        return "INSERT OR REPLACE INTO `Face` (`_id`,`localId`,`hash`,`path`,`localFaceId`,`conf`,`coordinateX`,`coordinateY`,`height`,`width`,`gender`,`age`,`tagId`,`portraitScore`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceDb value) {
        // Bind positions must follow the column order in the insert text, where 1 is _id and 14 is
        // portraitScore. Shifting one position writes every later field into the wrong column.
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
        stmt.bindLong(5, value.localFaceId);
        stmt.bindDouble(6, value.conf);
        stmt.bindDouble(7, value.coordinateX);
        stmt.bindDouble(8, value.coordinateY);
        stmt.bindDouble(9, value.height);
        stmt.bindDouble(10, value.width);
        stmt.bindLong(11, value.gender);
        stmt.bindLong(12, value.age);
        // Nullable string fields bind NULL when unset; numeric fields are bound directly and
        // cannot be null.
        if (value.tagId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.tagId);
        }
        stmt.bindDouble(14, value.portraitScore);
      }
    };
    this.__deletionAdapterOfFaceDb = new EntityDeletionOrUpdateAdapter<FaceDb>(__db) {
      @Override
      public String createQuery() {
        // Only _id is bound, so the other fields of the FaceDb passed in do not affect which row
        // is removed.
        return "DELETE FROM `Face` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceDb value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Face";
        return _query;
      }
    };
  }

  @Override
  public void insertFace(final List<FaceDb> faceList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every face in the list is inserted in turn. If one fails, the transaction ends without the
      // success mark and none of the list is kept.
      __insertionAdapterOfFaceDb.insert(faceList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFace(final List<FaceDb> faceList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is deleted by its _id. Elements whose _id matches no row are skipped without
      // error.
      __deletionAdapterOfFaceDb.handleMultiple(faceList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared delete-all statement is acquired before the transaction and released in finally,
    // so it returns to reuse even if the delete throws.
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
  public List<FaceDb> queryFaces(final String hash) {
    final String _sql = "SELECT * FROM Face WHERE hash = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null hash binds NULL, and hash = NULL is never true in SQL. A null argument therefore
    // returns an empty list, not the faces whose hash is null.
    if (hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hash);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop. If a column is missing, this
      // throws instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLocalFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFaceId");
      final int _cursorIndexOfConf = CursorUtil.getColumnIndexOrThrow(_cursor, "conf");
      final int _cursorIndexOfCoordinateX = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinateX");
      final int _cursorIndexOfCoordinateY = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinateY");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
      final int _cursorIndexOfPortraitScore = CursorUtil.getColumnIndexOrThrow(_cursor, "portraitScore");
      // The cursor's row count sizes the list up front; with no matches the list is empty, never
      // null.
      final List<FaceDb> _result = new ArrayList<FaceDb>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FaceDb _item;
        _item = new FaceDb();
        // Each row becomes a new FaceDb, with every column copied by the index found above.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.localId = _cursor.getString(_cursorIndexOfLocalId);
        _item.hash = _cursor.getString(_cursorIndexOfHash);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _item.localFaceId = _cursor.getInt(_cursorIndexOfLocalFaceId);
        _item.conf = _cursor.getFloat(_cursorIndexOfConf);
        _item.coordinateX = _cursor.getFloat(_cursorIndexOfCoordinateX);
        _item.coordinateY = _cursor.getFloat(_cursorIndexOfCoordinateY);
        _item.height = _cursor.getFloat(_cursorIndexOfHeight);
        _item.width = _cursor.getFloat(_cursorIndexOfWidth);
        _item.gender = _cursor.getInt(_cursorIndexOfGender);
        _item.age = _cursor.getInt(_cursorIndexOfAge);
        _item.tagId = _cursor.getString(_cursorIndexOfTagId);
        _item.portraitScore = _cursor.getFloat(_cursorIndexOfPortraitScore);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer queryValidAgeNum(final String tagId) {
    // COUNT returns one row even when nothing matches. A tag with faces aged 0, 25 and 31 gives 2,
    // and a tag with no faces gives 0. A null tagId also gives 0.
    final String _sql = "SELECT COUNT(_id) FROM Face WHERE tagId = ? And age > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tagId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // The null branches keep the Integer return type. With COUNT the single row is present and
      // non-null, so in practice a number is returned.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getHashCount() {
    // Faces on the same image count once: four faces spread over two hashes give 2. COUNT DISTINCT
    // skips null hashes, and an empty table gives 0.
    final String _sql = "SELECT COUNT(DISTINCT hash) FROM Face";
    // The query has no placeholders, so the argument count is 0 and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
