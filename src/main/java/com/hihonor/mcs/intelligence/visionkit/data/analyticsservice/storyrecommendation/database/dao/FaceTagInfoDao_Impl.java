/*
 * Maintains FaceTagInfo rows through a RoomDatabase; each row ties a tagId to a group tag, a
 * relation and a name. The constructor prepares an insert-or-replace adapter, a delete-by-tagId
 * adapter and a shared delete-all statement. Write methods run these inside a transaction that is
 * committed only on success, and queryPerson reads back a single row by tagId.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;

import java.util.List;

public final class FaceTagInfoDao_Impl implements FaceTagInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FaceTagInfoDb> __insertionAdapterOfFaceTagInfoDb;

  private final EntityDeletionOrUpdateAdapter<FaceTagInfoDb> __deletionAdapterOfFaceTagInfoDb;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FaceTagInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceTagInfoDb = new EntityInsertionAdapter<FaceTagInfoDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a uniqueness constraint, such as a repeated key,
        // replaces the old row instead of aborting the list.
        return "INSERT OR REPLACE INTO `FaceTagInfo` (`tagId`,`groupTag`,`relation`,`name`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceTagInfoDb value) {
        // All four columns are strings, and each null field is stored as NULL rather than
        // rejected.
        if (value.tagId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tagId);
        }
        if (value.groupTag == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.groupTag);
        }
        if (value.relation == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.relation);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
      }
    };
    this.__deletionAdapterOfFaceTagInfoDb = new EntityDeletionOrUpdateAdapter<FaceTagInfoDb>(__db) {
      @Override
      public String createQuery() {
        // Only tagId decides which rows go; groupTag, relation and name on the passed object are
        // ignored.
        return "DELETE FROM `FaceTagInfo` WHERE `tagId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceTagInfoDb value) {
        // A null tagId binds NULL, which matches no row, so the delete then changes nothing.
        if (value.tagId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tagId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FaceTagInfo";
        return _query;
      }
    };
  }

  @Override
  public void insertFaceTagInfoList(final List<FaceTagInfoDb> faceTagInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entry is inserted in turn. If one throws, endTransaction runs without the success
      // mark and the whole list is rolled back.
      __insertionAdapterOfFaceTagInfoDb.insert(faceTagInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFaceTagInfo(final FaceTagInfoDb faceTagInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle deletes the single entry passed in, inside the same commit-on-success transaction
      // as the list insert.
      __deletionAdapterOfFaceTagInfoDb.handle(faceTagInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it
    // returns to reuse even if the delete fails.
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
  public FaceTagInfoDb queryPerson(final String tagId) {
    final String _sql = "SELECT * FROM FaceTagInfo WHERE tagId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tagId binds NULL, and tagId = NULL never matches in SQL, so the method then returns
    // null.
    if (tagId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name before reading; a missing column throws here instead
      // of returning a half-filled entry.
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
      final int _cursorIndexOfGroupTag = CursorUtil.getColumnIndexOrThrow(_cursor, "groupTag");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final FaceTagInfoDb _result;
      // Only the first matching row is read, and no match gives null, so callers must check the
      // result before use.
      if(_cursor.moveToFirst()) {
        _result = new FaceTagInfoDb();
        _result.tagId = _cursor.getString(_cursorIndexOfTagId);
        _result.groupTag = _cursor.getString(_cursorIndexOfGroupTag);
        _result.relation = _cursor.getString(_cursorIndexOfRelation);
        _result.name = _cursor.getString(_cursorIndexOfName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether the read succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
