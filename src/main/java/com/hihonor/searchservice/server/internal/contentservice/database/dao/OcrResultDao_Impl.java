/*
 * Maps OcrResult objects to and from rows of the ocr_result table through Room's SQLite wrappers.
 * Every write opens its own database transaction and commits it only if the statement runs without
 * throwing. Reads fill OcrResult fields by column name, and nullable numeric columns keep SQL NULL
 * as a null field. Deletes and updates find rows by the hash column. All methods first call
 * assertNotSuspendingTransaction, so none of them may run inside a coroutine-based transaction.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.searchservice.server.internal.contentservice.database.po.OcrResult;

import java.util.ArrayList;
import java.util.List;

public final class OcrResultDao_Impl implements OcrResultDao {
  /**
   * Database shared by the three adapters and every query; all transactions and compiled
   * statements come from it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE, so a row that conflicts on a unique constraint is
   * replaced rather than raising an error.
   */
  private final EntityInsertionAdapter<OcrResult> __insertionAdapterOfOcrResult;

  /**
   * Deletes by matching the hash column only; the other fields of the object passed in are
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<OcrResult> __deletionAdapterOfOcrResult;

  /**
   * Rewrites every column of the row whose hash equals the object's hash.
   */
  private final EntityDeletionOrUpdateAdapter<OcrResult> __updateAdapterOfOcrResult;

  /**
   * Each adapter is built once here and reused, so its compiled statement can be shared across
   * calls.
   */
  public OcrResultDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOcrResult = new EntityInsertionAdapter<OcrResult>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ocr_result` (`hash`,`ocr_text`,`media_id`,`prob`,`magic_text`,`magic_text_desc`,`file_path`) VALUES (?,?,?,?,?,?,?)";
      }

      // Parameter indexes 1 to 7 follow the column order of the INSERT text. Any null field is
      // bound as SQL NULL, because the bindLong and bindDouble calls cannot take a null wrapper.
      @Override
      public void bind(SupportSQLiteStatement stmt, OcrResult value) {
        if (value.hash == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.hash);
        }
        if (value.ocrText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ocrText);
        }
        if (value.mediaId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.mediaId);
        }
        if (value.prob == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.prob);
        }
        if (value.magicText == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.magicText);
        }
        if (value.magicTextDesc == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.magicTextDesc);
        }
        if (value.filePath == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.filePath);
        }
      }
    };
    this.__deletionAdapterOfOcrResult = new EntityDeletionOrUpdateAdapter<OcrResult>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ocr_result` WHERE `hash` = ?";
      }

      // Only parameter 1 exists, so the hash is the sole key used for the delete.
      @Override
      public void bind(SupportSQLiteStatement stmt, OcrResult value) {
        if (value.hash == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.hash);
        }
      }
    };
    this.__updateAdapterOfOcrResult = new EntityDeletionOrUpdateAdapter<OcrResult>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as changing the hash to one already present,
        // fail the statement and undo the enclosing transaction.
        return "UPDATE OR ABORT `ocr_result` SET `hash` = ?,`ocr_text` = ?,`media_id` = ?,`prob` = ?,`magic_text` = ?,`magic_text_desc` = ?,`file_path` = ? WHERE `hash` = ?";
      }

      // Parameters 1 to 7 are the new values and parameter 8 is the WHERE key. Both come from
      // value.hash, so the row is found by its current hash and keeps it.
      @Override
      public void bind(SupportSQLiteStatement stmt, OcrResult value) {
        if (value.hash == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.hash);
        }
        if (value.ocrText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ocrText);
        }
        if (value.mediaId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.mediaId);
        }
        if (value.prob == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.prob);
        }
        if (value.magicText == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.magicText);
        }
        if (value.magicTextDesc == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.magicTextDesc);
        }
        if (value.filePath == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.filePath);
        }
        if (value.hash == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.hash);
        }
      }
    };
  }

  @Override
  public void insert(final OcrResult item) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOcrResult.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<OcrResult> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every item is inserted in one transaction, so a failure on any item rolls back all of
      // them. The returned row ids keep the order of the items.
      List<Long> _result = __insertionAdapterOfOcrResult.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOcrInfo(final OcrResult ocrResults) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned value is the SQLite row id of the inserted or replacing row, not the hash.
      long _result = __insertionAdapterOfOcrResult.insertAndReturnId(ocrResults);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final OcrResult item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting an object whose hash matches no row changes nothing and does not throw.
      __deletionAdapterOfOcrResult.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<OcrResult> ocrResults) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple sums the rows affected by each item. For example, three items whose hashes
      // match two rows give a result of 2.
      _total += __deletionAdapterOfOcrResult.handleMultiple(ocrResults);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(final OcrResult item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of updated rows is discarded, so an item whose hash is not stored is ignored
      // without any error.
      __updateAdapterOfOcrResult.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OcrResult> getAll() {
    final String _sql = "SELECT `ocr_result`.`hash` AS `hash`, `ocr_result`.`ocr_text` AS `ocr_text`, `ocr_result`.`media_id` AS `media_id`, `ocr_result`.`prob` AS `prob`, `ocr_result`.`magic_text` AS `magic_text`, `ocr_result`.`magic_text_desc` AS `magic_text_desc`, `ocr_result`.`file_path` AS `file_path` FROM ocr_result";
    // The statement is taken from Room's pool with zero arguments, and the finally block gives it
    // back with release after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop, and a missing column throws at this
      // point.
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfOcrText = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_text");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfProb = CursorUtil.getColumnIndexOrThrow(_cursor, "prob");
      final int _cursorIndexOfMagicText = CursorUtil.getColumnIndexOrThrow(_cursor, "magic_text");
      final int _cursorIndexOfMagicTextDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "magic_text_desc");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      // The cursor's row count sizes the list up front; an empty table gives an empty list, not
      // null.
      final List<OcrResult> _result = new ArrayList<OcrResult>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OcrResult _item;
        _item = new OcrResult();
        _item.hash = _cursor.getString(_cursorIndexOfHash);
        _item.ocrText = _cursor.getString(_cursorIndexOfOcrText);
        // isNull is checked first because getInt returns 0 for NULL, which would make a missing
        // media id look like a real value of 0.
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.mediaId = null;
        } else {
          _item.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
        }
        // The same NULL guard applies to prob, so an absent probability stays null instead of
        // reading as 0.0.
        if (_cursor.isNull(_cursorIndexOfProb)) {
          _item.prob = null;
        } else {
          _item.prob = _cursor.getFloat(_cursorIndexOfProb);
        }
        _item.magicText = _cursor.getString(_cursorIndexOfMagicText);
        _item.magicTextDesc = _cursor.getString(_cursorIndexOfMagicTextDesc);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OcrResult queryByHash(final String hash) {
    final String _sql = "SELECT `ocr_result`.`hash` AS `hash`, `ocr_result`.`ocr_text` AS `ocr_text`, `ocr_result`.`media_id` AS `media_id`, `ocr_result`.`prob` AS `prob`, `ocr_result`.`magic_text` AS `magic_text`, `ocr_result`.`magic_text_desc` AS `magic_text_desc`, `ocr_result`.`file_path` AS `file_path` FROM ocr_result WHERE hash  = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // In SQL, comparing hash with a bound NULL is never true, so a null argument matches no row
    // and the method returns null.
    if (hash == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, hash);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfOcrText = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_text");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfProb = CursorUtil.getColumnIndexOrThrow(_cursor, "prob");
      final int _cursorIndexOfMagicText = CursorUtil.getColumnIndexOrThrow(_cursor, "magic_text");
      final int _cursorIndexOfMagicTextDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "magic_text_desc");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final OcrResult _result;
      // Only the first row is read; if several rows share the hash, the others are ignored. No row
      // gives null.
      if (_cursor.moveToFirst()) {
        _result = new OcrResult();
        _result.hash = _cursor.getString(_cursorIndexOfHash);
        _result.ocrText = _cursor.getString(_cursorIndexOfOcrText);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
        }
        if (_cursor.isNull(_cursorIndexOfProb)) {
          _result.prob = null;
        } else {
          _result.prob = _cursor.getFloat(_cursorIndexOfProb);
        }
        _result.magicText = _cursor.getString(_cursorIndexOfMagicText);
        _result.magicTextDesc = _cursor.getString(_cursorIndexOfMagicTextDesc);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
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
  public int queryAllCount() {
    final String _sql = "SELECT count(*) FROM ocr_result";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) yields exactly one row, so the 0 branch only guards against an empty cursor.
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

  @Override
  public void deleteByHashs(final List<String> fileHashs) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ocr_result WHERE hash in (");
    // One placeholder is generated per list element; for three hashes the SQL becomes "DELETE FROM
    // ocr_result WHERE hash in (?,?,?)".
    final int _inputSize = fileHashs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh on each call, because the number of placeholders depends on
    // the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Arguments are bound from index 1 in list order. A null element is bound as NULL, and it
    // matches nothing in the IN list.
    for (String _item : fileHashs) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // All matching rows are removed in one statement inside a transaction. The count of deleted
      // rows is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
