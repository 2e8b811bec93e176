/*
 * Stores and reads photo metadata rows in the PhotoData table through Room. The constructor builds
 * three reusable statements over one RoomDatabase: an upsert of all 27 columns, a delete keyed by
 * hash, and a delete of every row. The write methods run these inside a transaction each. getAll
 * and queryPhoto run SELECT * and map each cursor row back into a PhotoDataDb by column name,
 * turning nullable 0/1 integers back into Boolean. Every method first asserts it is not called
 * from inside a suspending transaction.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoDataDb;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PhotoDataDao_Impl implements PhotoDataDao {
  /**
   * The one database that every statement, query and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means a row that clashes with an existing row on a primary key or unique
   * constraint replaces that row instead of failing the insert.
   */
  private final EntityInsertionAdapter<PhotoDataDb> __insertionAdapterOfPhotoDataDb;

  /**
   * Deletes match on hash only, so every other field of the entity passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<PhotoDataDb> __deletionAdapterOfPhotoDataDb;

  /**
   * Compiled once and reused across calls, so each acquire must be paired with a release, as
   * deleteAll does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PhotoDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhotoDataDb = new EntityInsertionAdapter<PhotoDataDb>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes each field's bind index in bind below: localId is 1 and
        // extra is 27. A new column must be added here and bound at the matching position.
        return "INSERT OR REPLACE INTO `PhotoData` (`localId`,`hash`,`path`,`userId`,`mimeType`,`dateTaken`,`isFront`,`locationKey`,`bucketDisplayName`,`holiday`,`beautyScore`,`lat`,`lon`,`city`,`country`,`isHome`,`isCompany`,`isHomeCity`,`aoiName`,`aoiId`,`aoiLevel1`,`aoiLevel2`,`aoiLevel3`,`width`,`height`,`vector`,`extra`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoDataDb value) {
        // Nullable string fields bind SQL NULL when absent and the text otherwise, so null
        // survives the round trip through getString.
        if (value.localId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.localId);
        }
        if (value.hash == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hash);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        if (value.userId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userId);
        }
        if (value.mimeType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mimeType);
        }
        // Primitive fields such as dateTaken, locationKey, holiday and the aoi and size values
        // cannot be null, so they are bound directly with no null branch.
        stmt.bindLong(6, value.dateTaken);
        // The Boolean is stored as INTEGER with three states: TRUE binds 1, FALSE binds 0 and null
        // binds SQL NULL. For example, isFront = Boolean.FALSE binds 0 at index 7.
        final Integer _tmp;
        if (value.isFront == null) {
          _tmp = null;
        } else {
          _tmp = value.isFront ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        stmt.bindLong(8, value.locationKey);
        if (value.bucketDisplayName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.bucketDisplayName);
        }
        stmt.bindLong(10, value.holiday);
        // beautyScore, lat and lon are written with bindDouble, but getAll and queryPhoto read
        // them back with getFloat.
        stmt.bindDouble(11, value.beautyScore);
        stmt.bindDouble(12, value.lat);
        stmt.bindDouble(13, value.lon);
        if (value.city == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.city);
        }
        if (value.country == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.country);
        }
        final Integer _tmp_1;
        if (value.isHome == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isHome ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.isCompany == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isCompany ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.isHomeCity == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.isHomeCity ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_3);
        }
        if (value.aoiName == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.aoiName);
        }
        stmt.bindLong(20, value.aoiId);
        stmt.bindLong(21, value.aoiLevel1);
        stmt.bindLong(22, value.aoiLevel2);
        stmt.bindLong(23, value.aoiLevel3);
        stmt.bindLong(24, value.width);
        stmt.bindLong(25, value.height);
        if (value.vector == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.vector);
        }
        if (value.extra == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.extra);
        }
      }
    };
    this.__deletionAdapterOfPhotoDataDb = new EntityDeletionOrUpdateAdapter<PhotoDataDb>(__db) {
      @Override
      public String createQuery() {
        // With a null hash the bind gives "hash = NULL", which is never true in SQL, so that
        // entity deletes no row.
        return "DELETE FROM `PhotoData` WHERE `hash` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoDataDb value) {
        if (value.hash == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.hash);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM PhotoData";
        return _query;
      }
    };
  }

  @Override
  public void insertPhotoData(final List<PhotoDataDb> photoDataList) {
    // Room rejects this blocking call if a suspending transaction is active on the database.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back, so either all rows are written or none.
    __db.beginTransaction();
    try {
      // The adapter executes the statement once per list element. An empty list writes nothing,
      // but the transaction still commits.
      __insertionAdapterOfPhotoDataDb.insert(photoDataList);
      __db.setTransactionSuccessful();
    } finally {
      // Running in finally ends the transaction on both the success path and the exception path,
      // so the database is never left inside an open transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void deletePhotoData(final List<PhotoDataDb> photoDataList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by its hash. handleMultiple's count of affected rows is discarded,
      // so callers cannot tell how many rows matched.
      __deletionAdapterOfPhotoDataDb.handleMultiple(photoDataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by executeUpdateDelete but not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PhotoDataDb> getAll() {
    final String _sql = "SELECT * FROM PhotoData";
    // Zero bind arguments, because this query has no placeholders. The pooled query object must be
    // released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil.query not to copy the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row loop. getColumnIndexOrThrow
      // throws if the table lacks a named column, so a schema missing any of these 27 columns
      // fails here.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
      final int _cursorIndexOfIsFront = CursorUtil.getColumnIndexOrThrow(_cursor, "isFront");
      final int _cursorIndexOfLocationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "locationKey");
      final int _cursorIndexOfBucketDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketDisplayName");
      final int _cursorIndexOfHoliday = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday");
      final int _cursorIndexOfBeautyScore = CursorUtil.getColumnIndexOrThrow(_cursor, "beautyScore");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfIsHome = CursorUtil.getColumnIndexOrThrow(_cursor, "isHome");
      final int _cursorIndexOfIsCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompany");
      final int _cursorIndexOfIsHomeCity = CursorUtil.getColumnIndexOrThrow(_cursor, "isHomeCity");
      final int _cursorIndexOfAoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiName");
      final int _cursorIndexOfAoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiId");
      final int _cursorIndexOfAoiLevel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiLevel1");
      final int _cursorIndexOfAoiLevel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiLevel2");
      final int _cursorIndexOfAoiLevel3 = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiLevel3");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfVector = CursorUtil.getColumnIndexOrThrow(_cursor, "vector");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      // Presized to the row count. An empty table yields an empty list, never null.
      final List<PhotoDataDb> _result = new ArrayList<PhotoDataDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PhotoDataDb _item;
        _item = new PhotoDataDb();
        // getString returns null for a NULL column, which matches how the string fields were bound
        // on insert.
        _item.localId = _cursor.getString(_cursorIndexOfLocalId);
        _item.hash = _cursor.getString(_cursorIndexOfHash);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
        // This decodes the three-state Boolean: NULL gives null, 0 gives false, and any nonzero
        // value, such as 1 or 2, gives true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFront)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFront);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        _item.isFront = _tmp_1;
        _item.locationKey = _cursor.getLong(_cursorIndexOfLocationKey);
        _item.bucketDisplayName = _cursor.getString(_cursorIndexOfBucketDisplayName);
        _item.holiday = _cursor.getInt(_cursorIndexOfHoliday);
        // These float reads are the counterpart of the bindDouble writes in the insertion adapter.
        _item.beautyScore = _cursor.getFloat(_cursorIndexOfBeautyScore);
        _item.lat = _cursor.getFloat(_cursorIndexOfLat);
        _item.lon = _cursor.getFloat(_cursorIndexOfLon);
        _item.city = _cursor.getString(_cursorIndexOfCity);
        _item.country = _cursor.getString(_cursorIndexOfCountry);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsHome)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsHome);
        }
        final Boolean _tmp_3;
        if (_tmp_2 == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _tmp_2 != 0;
        }
        _item.isHome = _tmp_3;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIsCompany)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsCompany);
        }
        final Boolean _tmp_5;
        if (_tmp_4 == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _tmp_4 != 0;
        }
        _item.isCompany = _tmp_5;
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsHomeCity)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsHomeCity);
        }
        final Boolean _tmp_7;
        if (_tmp_6 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_6 != 0;
        }
        _item.isHomeCity = _tmp_7;
        _item.aoiName = _cursor.getString(_cursorIndexOfAoiName);
        _item.aoiId = _cursor.getInt(_cursorIndexOfAoiId);
        _item.aoiLevel1 = _cursor.getInt(_cursorIndexOfAoiLevel1);
        _item.aoiLevel2 = _cursor.getInt(_cursorIndexOfAoiLevel2);
        _item.aoiLevel3 = _cursor.getInt(_cursorIndexOfAoiLevel3);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _item.vector = _cursor.getString(_cursorIndexOfVector);
        _item.extra = _cursor.getString(_cursorIndexOfExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query is released in finally, so both are freed even
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PhotoDataDb queryPhoto(final String hash) {
    final String _sql = "SELECT * FROM PhotoData WHERE hash = ?";
    // One bind slot, for the hash placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null hash binds NULL. "hash = NULL" matches no row, so the method then returns null.
    if (hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hash);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
      final int _cursorIndexOfIsFront = CursorUtil.getColumnIndexOrThrow(_cursor, "isFront");
      final int _cursorIndexOfLocationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "locationKey");
      final int _cursorIndexOfBucketDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketDisplayName");
      final int _cursorIndexOfHoliday = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday");
      final int _cursorIndexOfBeautyScore = CursorUtil.getColumnIndexOrThrow(_cursor, "beautyScore");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfIsHome = CursorUtil.getColumnIndexOrThrow(_cursor, "isHome");
      final int _cursorIndexOfIsCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompany");
      final int _cursorIndexOfIsHomeCity = CursorUtil.getColumnIndexOrThrow(_cursor, "isHomeCity");
      final int _cursorIndexOfAoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiName");
      final int _cursorIndexOfAoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiId");
      final int _cursorIndexOfAoiLevel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiLevel1");
      final int _cursorIndexOfAoiLevel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiLevel2");
      final int _cursorIndexOfAoiLevel3 = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiLevel3");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfVector = CursorUtil.getColumnIndexOrThrow(_cursor, "vector");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final PhotoDataDb _result;
      // Only the first row is mapped. If several rows share the hash, the others are ignored.
      if(_cursor.moveToFirst()) {
        _result = new PhotoDataDb();
        _result.localId = _cursor.getString(_cursorIndexOfLocalId);
        _result.hash = _cursor.getString(_cursorIndexOfHash);
        _result.path = _cursor.getString(_cursorIndexOfPath);
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFront)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFront);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        _result.isFront = _tmp_1;
        _result.locationKey = _cursor.getLong(_cursorIndexOfLocationKey);
        _result.bucketDisplayName = _cursor.getString(_cursorIndexOfBucketDisplayName);
        _result.holiday = _cursor.getInt(_cursorIndexOfHoliday);
        _result.beautyScore = _cursor.getFloat(_cursorIndexOfBeautyScore);
        _result.lat = _cursor.getFloat(_cursorIndexOfLat);
        _result.lon = _cursor.getFloat(_cursorIndexOfLon);
        _result.city = _cursor.getString(_cursorIndexOfCity);
        _result.country = _cursor.getString(_cursorIndexOfCountry);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsHome)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsHome);
        }
        final Boolean _tmp_3;
        if (_tmp_2 == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _tmp_2 != 0;
        }
        _result.isHome = _tmp_3;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIsCompany)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsCompany);
        }
        final Boolean _tmp_5;
        if (_tmp_4 == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _tmp_4 != 0;
        }
        _result.isCompany = _tmp_5;
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsHomeCity)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsHomeCity);
        }
        final Boolean _tmp_7;
        if (_tmp_6 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_6 != 0;
        }
        _result.isHomeCity = _tmp_7;
        _result.aoiName = _cursor.getString(_cursorIndexOfAoiName);
        _result.aoiId = _cursor.getInt(_cursorIndexOfAoiId);
        _result.aoiLevel1 = _cursor.getInt(_cursorIndexOfAoiLevel1);
        _result.aoiLevel2 = _cursor.getInt(_cursorIndexOfAoiLevel2);
        _result.aoiLevel3 = _cursor.getInt(_cursorIndexOfAoiLevel3);
        _result.width = _cursor.getInt(_cursorIndexOfWidth);
        _result.height = _cursor.getInt(_cursorIndexOfHeight);
        _result.vector = _cursor.getString(_cursorIndexOfVector);
        _result.extra = _cursor.getString(_cursorIndexOfExtra);
      } else {
        // No matching row gives null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
