/*
 * Stores and reads person records in the Person table through Room. The constructor builds three
 * reusable statements on the shared database: an insert-or-replace adapter, a delete-by-tagId
 * adapter and a clear-table statement. The write methods run these statements inside a transaction
 * that commits only after the statement succeeds. Each of the four read methods takes a pooled
 * query, runs it, and maps every row's eight columns onto a new PersonDb. It then closes the
 * cursor and returns the query to its pool. Results come back as one record or null, the whole
 * table, the table ordered by totalNum, or its top hundred by totalNum.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonDb;

import java.util.ArrayList;
import java.util.List;

public final class PersonDao_Impl implements PersonDao {
  /**
   * Database shared by every statement here; writes begin and end their transactions on it and
   * reads run their queries against it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PersonDb> __insertionAdapterOfPersonDb;

  private final EntityDeletionOrUpdateAdapter<PersonDb> __deletionAdapterOfPersonDb;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PersonDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 8 follow the column list in order, so bind must fill them in exactly that
    // order; a new column needs a matching change in both places.
    this.__insertionAdapterOfPersonDb = new EntityInsertionAdapter<PersonDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts on a unique or primary key be deleted and replaced
        // rather than failing the insert, so saving a record whose key already exists overwrites
        // all eight stored columns instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `Person` (`tagId`,`gender`,`age`,`ageUpdateTime`,`totalNum`,`relation`,`hourDistribution`,`cityDistribution`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonDb value) {
        // Each string field is bound as SQL NULL when it is null and as text otherwise, so a null
        // field is stored as NULL; the numeric fields are primitives and always bind a value.
        if (value.tagId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tagId);
        }
        if (value.gender == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.gender);
        }
        stmt.bindDouble(3, value.age);
        stmt.bindLong(4, value.ageUpdateTime);
        stmt.bindLong(5, value.totalNum);
        if (value.relation == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.relation);
        }
        if (value.hourDistribution == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.hourDistribution);
        }
        if (value.cityDistribution == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.cityDistribution);
        }
      }
    };
    this.__deletionAdapterOfPersonDb = new EntityDeletionOrUpdateAdapter<PersonDb>(__db) {
      @Override
      public String createQuery() {
        // Removes only the row whose tagId equals the given record's tagId; the other fields of
        // the passed object play no part in the match.
        return "DELETE FROM `Person` WHERE `tagId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonDb value) {
        // A null tagId binds NULL, and tagId = NULL is never true in SQL, so deleting such a
        // record removes nothing.
        if (value.tagId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tagId);
        }
      }
    };
    // A single statement object for clearing the whole table, compiled once and handed out to
    // deleteAll through acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Person";
        return _query;
      }
    };
  }

  @Override
  public void insertPerson(final PersonDb person) {
    // Checks, before opening a transaction, that this blocking call is not being made from within
    // a suspending transaction.
    this.__db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPersonDb.insert(person);
      // Marking the transaction successful only after insert returns means an exception skips this
      // line and endTransaction in finally rolls the insert back; without this call every insert
      // would be discarded.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePerson(final PersonDb person) {
    this.__db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete for this one record; a record with no matching row changes nothing and
      // raises no error.
      __deletionAdapterOfPersonDb.handle(person);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.__db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and released in finally after it ends,
    // so it goes back for reuse even when the delete throws.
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
  public PersonDb queryPerson(final String tagId) {
    // Looks up one person by tagId and returns a newly built PersonDb, or null when no row
    // matches.
    final String _sql = "SELECT * FROM Person WHERE tagId = ?";
    // Takes a pooled query object with one argument slot; it must be released in the finally below
    // to return to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tagId binds NULL, and tagId = NULL never matches in SQL, so a null argument always
    // yields null.
    if (tagId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagId);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before any row is read, and each lookup throws
      // if the result lacks that column.
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfAgeUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ageUpdateTime");
      final int _cursorIndexOfTotalNum = CursorUtil.getColumnIndexOrThrow(_cursor, "totalNum");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfHourDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "hourDistribution");
      final int _cursorIndexOfCityDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "cityDistribution");
      final PersonDb _result;
      // Only the first row is read; any further rows with the same tagId would be ignored, and an
      // empty result gives null.
      if(_cursor.moveToFirst()) {
        final PersonDb _tmp;
        _tmp = new PersonDb();
        _tmp.tagId = _cursor.getString(_cursorIndexOfTagId);
        _tmp.gender = _cursor.getString(_cursorIndexOfGender);
        _tmp.age = _cursor.getFloat(_cursorIndexOfAge);
        _tmp.ageUpdateTime = _cursor.getLong(_cursorIndexOfAgeUpdateTime);
        _tmp.totalNum = _cursor.getInt(_cursorIndexOfTotalNum);
        _tmp.relation = _cursor.getString(_cursorIndexOfRelation);
        _tmp.hourDistribution = _cursor.getString(_cursorIndexOfHourDistribution);
        _tmp.cityDistribution = _cursor.getString(_cursorIndexOfCityDistribution);
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both are freed in finally, so a failure while mapping a row still closes the cursor and
      // returns the query to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PersonDb> getAll() {
    // Reads every row in the table in no guaranteed order; an empty table gives an empty list,
    // never null.
    final String _sql = "SELECT * FROM Person";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfAgeUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ageUpdateTime");
      final int _cursorIndexOfTotalNum = CursorUtil.getColumnIndexOrThrow(_cursor, "totalNum");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfHourDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "hourDistribution");
      final int _cursorIndexOfCityDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "cityDistribution");
      // The list is sized from the cursor's row count so it does not grow while filling; for 40
      // rows it starts with capacity 40.
      final List<PersonDb> _result = new ArrayList<PersonDb>(_cursor.getCount());
      // The cursor starts before the first row, so this loop visits each row once and maps it to a
      // fresh PersonDb.
      while(_cursor.moveToNext()) {
        final PersonDb _item;
        _item = new PersonDb();
        _item.tagId = _cursor.getString(_cursorIndexOfTagId);
        _item.gender = _cursor.getString(_cursorIndexOfGender);
        _item.age = _cursor.getFloat(_cursorIndexOfAge);
        _item.ageUpdateTime = _cursor.getLong(_cursorIndexOfAgeUpdateTime);
        _item.totalNum = _cursor.getInt(_cursorIndexOfTotalNum);
        _item.relation = _cursor.getString(_cursorIndexOfRelation);
        _item.hourDistribution = _cursor.getString(_cursorIndexOfHourDistribution);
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
  public List<PersonDb> sortPersonDb() {
    // Returns all rows with the largest totalNum first, for example counts 12, 7, 7, 3; rows with
    // equal totalNum have no fixed order among themselves.
    final String _sql = "SELECT * FROM Person ORDER BY totalNum DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfAgeUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ageUpdateTime");
      final int _cursorIndexOfTotalNum = CursorUtil.getColumnIndexOrThrow(_cursor, "totalNum");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfHourDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "hourDistribution");
      final int _cursorIndexOfCityDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "cityDistribution");
      final List<PersonDb> _result = new ArrayList<PersonDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersonDb _item;
        _item = new PersonDb();
        _item.tagId = _cursor.getString(_cursorIndexOfTagId);
        _item.gender = _cursor.getString(_cursorIndexOfGender);
        _item.age = _cursor.getFloat(_cursorIndexOfAge);
        _item.ageUpdateTime = _cursor.getLong(_cursorIndexOfAgeUpdateTime);
        _item.totalNum = _cursor.getInt(_cursorIndexOfTotalNum);
        _item.relation = _cursor.getString(_cursorIndexOfRelation);
        _item.hourDistribution = _cursor.getString(_cursorIndexOfHourDistribution);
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
  public List<PersonDb> getTopPersons() {
    // Same ordering as sortPersonDb but capped at 100 rows: with 250 stored persons only the 100
    // with the highest totalNum come back, and with 30 stored all 30 do.
    final String _sql = "SELECT * FROM Person ORDER BY totalNum DESC limit 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfAgeUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ageUpdateTime");
      final int _cursorIndexOfTotalNum = CursorUtil.getColumnIndexOrThrow(_cursor, "totalNum");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfHourDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "hourDistribution");
      final int _cursorIndexOfCityDistribution = CursorUtil.getColumnIndexOrThrow(_cursor, "cityDistribution");
      final List<PersonDb> _result = new ArrayList<PersonDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersonDb _item;
        _item = new PersonDb();
        _item.tagId = _cursor.getString(_cursorIndexOfTagId);
        _item.gender = _cursor.getString(_cursorIndexOfGender);
        _item.age = _cursor.getFloat(_cursorIndexOfAge);
        _item.ageUpdateTime = _cursor.getLong(_cursorIndexOfAgeUpdateTime);
        _item.totalNum = _cursor.getInt(_cursorIndexOfTotalNum);
        _item.relation = _cursor.getString(_cursorIndexOfRelation);
        _item.hourDistribution = _cursor.getString(_cursorIndexOfHourDistribution);
        _item.cityDistribution = _cursor.getString(_cursorIndexOfCityDistribution);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
