/*
 * Implements PersonConcurrentDao on a RoomDatabase. Each write runs in its own transaction on the
 * shared database and commits only if its statement finishes without throwing. Each read takes a
 * pooled RoomSQLiteQuery, runs it through DBUtil.query, maps the cursor rows into
 * PersonConcurrentDb objects, and then closes the cursor and releases the query in finally. Null
 * string fields and arguments are bound as SQL NULL through bindNull, not passed to bindString.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonConcurrentDb;

import java.util.ArrayList;
import java.util.List;

public final class PersonConcurrentDao_Impl implements PersonConcurrentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PersonConcurrentDb> __insertionAdapterOfPersonConcurrentDb;

  private final EntityDeletionOrUpdateAdapter<PersonConcurrentDb> __deletionAdapterOfPersonConcurrentDb;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PersonConcurrentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersonConcurrentDb = new EntityInsertionAdapter<PersonConcurrentDb>(__db) {
      @Override
      public String createQuery() {
        // The six placeholders line up with the column list. bind() must keep that order: the two
        // person ids, concurrentNum, hourDistribution, faceDistance, then cityDistribution.
        return "INSERT OR REPLACE INTO `PersonConcurrent` (`sourcePerson`,`targetPerson`,`concurrentNum`,`hourDistribution`,`faceDistance`,`cityDistribution`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonConcurrentDb value) {
        if (value.sourcePerson == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sourcePerson);
        }
        if (value.targetPerson == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.targetPerson);
        }
        stmt.bindLong(3, value.concurrentNum);
        if (value.hourDistribution == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.hourDistribution);
        }
        // faceDistance is written as a double but read back with getFloat, so a value read from a
        // row has only float precision.
        stmt.bindDouble(5, value.faceDistance);
        if (value.cityDistribution == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.cityDistribution);
        }
      }
    };
    this.__deletionAdapterOfPersonConcurrentDb = new EntityDeletionOrUpdateAdapter<PersonConcurrentDb>(__db) {
      @Override
      public String createQuery() {
        // Both ends of the pair must match for a row to be deleted. If either id on the entity is
        // null, it is bound as NULL, and in SQL "= NULL" is never true, so no row is deleted.
        return "DELETE FROM `PersonConcurrent` WHERE `sourcePerson` = ? AND `targetPerson` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonConcurrentDb value) {
        if (value.sourcePerson == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sourcePerson);
        }
        if (value.targetPerson == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.targetPerson);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PersonConcurrent";
        return _query;
      }
    };
  }

  @Override
  public void insertPersonConcurrent(final PersonConcurrentDb personConcurrentDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A second insert with the same pair replaces the stored row, through OR REPLACE, and does
      // not throw.
      __insertionAdapterOfPersonConcurrentDb.insert(personConcurrentDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePersonConcurrent(final PersonConcurrentDb personConcurrentDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the number of rows deleted, but that count is discarded here. Deleting a
      // pair that is not stored is not an error.
      __deletionAdapterOfPersonConcurrentDb.handle(personConcurrentDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the transaction and released in finally, so it goes
    // back for reuse even if the delete throws.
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
  public PersonConcurrentDb queryPersonConcurrent(final String sourcePerson,
      final String targetPerson) {
    final String _sql = "SELECT * FROM PersonConcurrent WHERE  sourcePerson = ? and targetPerson = ?";
    // The query has two argument slots: slot 1 holds sourcePerson and slot 2 holds targetPerson,
    // which matches the order of the placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null id is bound as NULL. Because "= NULL" matches no row, a null argument makes the
    // method return null.
    if (sourcePerson == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourcePerson);
    }
    _argIndex = 2;
    if (targetPerson == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetPerson);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourcePerson = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePerson");
      final int _cursorIndexOfTargetPerson = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPerson");
      final int _cursorIndexOfConcurrentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentNum");
      final int _cursorIndexOfHourDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "hourDistribution");
      final int _cursorIndexOfFaceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "faceDistance");
      final int _cursorIndexOfCityDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "cityDistribution");
      final PersonConcurrentDb _result;
      // Only the first matching row is mapped. When nothing matches, the method returns null
      // instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new PersonConcurrentDb();
        _result.sourcePerson = _cursor.getString(_cursorIndexOfSourcePerson);
        _result.targetPerson = _cursor.getString(_cursorIndexOfTargetPerson);
        _result.concurrentNum = _cursor.getInt(_cursorIndexOfConcurrentNum);
        _result.hourDistribution = _cursor.getString(_cursorIndexOfHourDistribution);
        _result.faceDistance = _cursor.getFloat(_cursorIndexOfFaceDistance);
        _result.cityDistribution = _cursor.getString(_cursorIndexOfCityDistribution);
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
  public List<PersonConcurrentDb> getAll() {
    final String _sql = "SELECT * FROM PersonConcurrent";
    // This query has no placeholders, so it is made with zero argument slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourcePerson = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePerson");
      final int _cursorIndexOfTargetPerson = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPerson");
      final int _cursorIndexOfConcurrentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentNum");
      final int _cursorIndexOfHourDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "hourDistribution");
      final int _cursorIndexOfFaceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "faceDistance");
      final int _cursorIndexOfCityDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "cityDistribution");
      // The list is sized from the cursor's row count, so it needs no resizing while rows are
      // added.
      final List<PersonConcurrentDb> _result = new ArrayList<PersonConcurrentDb>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once. An empty table
      // gives an empty list, never null.
      while(_cursor.moveToNext()) {
        final PersonConcurrentDb _item;
        _item = new PersonConcurrentDb();
        _item.sourcePerson = _cursor.getString(_cursorIndexOfSourcePerson);
        _item.targetPerson = _cursor.getString(_cursorIndexOfTargetPerson);
        _item.concurrentNum = _cursor.getInt(_cursorIndexOfConcurrentNum);
        _item.hourDistribution = _cursor.getString(_cursorIndexOfHourDistribution);
        _item.faceDistance = _cursor.getFloat(_cursorIndexOfFaceDistance);
        _item.cityDistribution = _cursor.getString(_cursorIndexOfCityDistribution);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PersonConcurrentDb> queryPersonConcurrents(final List<String> personList) {
    // The SQL is built at run time because the number of placeholders depends on the size of the
    // list. For example, [a, b, c] gives "sourcePerson IN (?,?,?) AND targetPerson IN (?,?,?)",
    // which has six arguments.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM PersonConcurrent WHERE sourcePerson IN (");
    // A null personList throws a NullPointerException here. An empty list gives "IN ()" in both
    // clauses and zero arguments.
    final int _inputSize = personList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND targetPerson IN (");
    final int _inputSize_1 = personList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Each list entry fills two slots, one in each IN clause. For three people that is 0 + 3 + 3 =
    // 6 slots.
    final int _argCount = 0 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The first pass binds the entries to slots 1 through n, which are the sourcePerson
    // placeholders. Null entries become NULL, and an IN test against NULL matches no row.
    for (String _item : personList) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The second pass starts again at slot n + 1, so the same values fill the targetPerson
    // placeholders. With [a, b, c], a goes to slots 1 and 4, and c goes to slots 3 and 6.
    _argIndex = 1 + _inputSize;
    for (String _item_1 : personList) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSourcePerson = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePerson");
      final int _cursorIndexOfTargetPerson = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPerson");
      final int _cursorIndexOfConcurrentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentNum");
      final int _cursorIndexOfHourDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "hourDistribution");
      final int _cursorIndexOfFaceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "faceDistance");
      final int _cursorIndexOfCityDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "cityDistribution");
      final List<PersonConcurrentDb> _result = new ArrayList<PersonConcurrentDb>(_cursor.getCount());
      // Each row returned has both its sourcePerson and its targetPerson in the list. Pairs that
      // link a listed person to someone outside the list are left out.
      while(_cursor.moveToNext()) {
        final PersonConcurrentDb _item_2;
        _item_2 = new PersonConcurrentDb();
        _item_2.sourcePerson = _cursor.getString(_cursorIndexOfSourcePerson);
        _item_2.targetPerson = _cursor.getString(_cursorIndexOfTargetPerson);
        _item_2.concurrentNum = _cursor.getInt(_cursorIndexOfConcurrentNum);
        _item_2.hourDistribution = _cursor.getString(_cursorIndexOfHourDistribution);
        _item_2.faceDistance = _cursor.getFloat(_cursorIndexOfFaceDistance);
        _item_2.cityDistribution = _cursor.getString(_cursorIndexOfCityDistribution);
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
