/*
 * Provides the Label table operations on a RoomDatabase: it upserts a list of LabelDb rows,
 * deletes one row by labelId or every row, and reads one row by labelId. Each write runs in its
 * own transaction and commits only if its statement finishes without throwing. Every call first
 * asserts that it is not inside a suspending transaction. The insertion adapter, the deletion
 * adapter and the delete-all statement are built once in the constructor and reused by later
 * calls.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb;

import java.util.List;

public final class LabelDao_Impl implements LabelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LabelDb> __insertionAdapterOfLabelDb;

  private final EntityDeletionOrUpdateAdapter<LabelDb> __deletionAdapterOfLabelDb;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LabelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLabelDb = new EntityInsertionAdapter<LabelDb>(__db) {
      @Override
      public String createQuery() {
        // The seven placeholders follow this column list in order, and bind() fills them in the
        // same order. OR REPLACE overwrites an existing row when a key conflicts, so the insert
        // does not fail.
        return "INSERT OR REPLACE INTO `Label` (`labelId`,`labelType`,`edit`,`share`,`expoEffective`,`enlarge`,`fav`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabelDb value) {
        // Every field is bound as a long. If a column is added to or reordered in createQuery,
        // this list must change to match it.
        stmt.bindLong(1, value.labelId);
        stmt.bindLong(2, value.labelType);
        stmt.bindLong(3, value.edit);
        stmt.bindLong(4, value.share);
        stmt.bindLong(5, value.expoEffective);
        stmt.bindLong(6, value.enlarge);
        stmt.bindLong(7, value.fav);
      }
    };
    this.__deletionAdapterOfLabelDb = new EntityDeletionOrUpdateAdapter<LabelDb>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on labelId alone, so the other fields of the LabelDb passed in have no
        // effect on what is deleted.
        return "DELETE FROM `Label` WHERE `labelId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabelDb value) {
        stmt.bindLong(1, value.labelId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Label";
        return _query;
      }
    };
  }

  @Override
  public void insertLabelList(final List<LabelDb> labelList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction. If one row throws, setTransactionSuccessful is
      // never reached and endTransaction rolls back every row, so none of the list is kept.
      __insertionAdapterOfLabelDb.insert(labelList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLabel(final LabelDb label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLabelDb.handle(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction starts. It is released in finally
    // even if the delete throws, which lets later deleteAll calls reuse it.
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
  public LabelDb queryLabel(final int labelId) {
    final String _sql = "SELECT * FROM Label WHERE labelId = ?";
    // The pooled query is made with one argument slot, for the single labelId placeholder. It goes
    // back to the pool in the finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, labelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, not by position, so a change in the table's column order does
      // not break the mapping. A missing column throws instead of reading the wrong data.
      final int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "labelId");
      final int _cursorIndexOfLabelType = CursorUtil.getColumnIndexOrThrow(_cursor, "labelType");
      final int _cursorIndexOfEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "edit");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
      final int _cursorIndexOfExpoEffective = CursorUtil.getColumnIndexOrThrow(_cursor, "expoEffective");
      final int _cursorIndexOfEnlarge = CursorUtil.getColumnIndexOrThrow(_cursor, "enlarge");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      final LabelDb _result;
      // Only the first row is read. If no row matches, the method returns null rather than
      // throwing, so callers must check for null; for example, queryLabel(5) returns null when no
      // label has id 5.
      if(_cursor.moveToFirst()) {
        _result = new LabelDb();
        _result.labelId = _cursor.getInt(_cursorIndexOfLabelId);
        _result.labelType = _cursor.getInt(_cursorIndexOfLabelType);
        _result.edit = _cursor.getInt(_cursorIndexOfEdit);
        _result.share = _cursor.getInt(_cursorIndexOfShare);
        _result.expoEffective = _cursor.getInt(_cursorIndexOfExpoEffective);
        _result.enlarge = _cursor.getInt(_cursorIndexOfEnlarge);
        _result.fav = _cursor.getInt(_cursorIndexOfFav);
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
