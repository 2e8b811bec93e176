/*
 * Writes and clears rows of the PersonRelation table through Room and offers no read methods. The
 * constructor prepares an insert-or-replace adapter, a delete-by-_id adapter and one clear-table
 * statement on the shared database. Each public method wraps its statement in a transaction that
 * commits only when the statement finishes without throwing, so a failed batch leaves the table
 * unchanged. nukeTable and deleteAll both run the same DELETE FROM PersonRelation statement.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonRelationDb;

import java.util.List;

public final class PersonRelationDao_Impl implements PersonRelationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PersonRelationDb> __insertionAdapterOfPersonRelationDb;

  private final EntityDeletionOrUpdateAdapter<PersonRelationDb> __deletionAdapterOfPersonRelationDb;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public PersonRelationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersonRelationDb = new EntityInsertionAdapter<PersonRelationDb>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL, so a relation with _id 0 gets a key assigned by
        // SQLite, while a nonzero _id such as 7 replaces any existing row with _id 7.
        return "INSERT OR REPLACE INTO `PersonRelation` (`_id`,`source`,`target`,`close`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonRelationDb value) {
        stmt.bindLong(1, value._id);
        if (value.source == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.source);
        }
        if (value.target == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.target);
        }
        stmt.bindDouble(4, value.close);
      }
    };
    this.__deletionAdapterOfPersonRelationDb = new EntityDeletionOrUpdateAdapter<PersonRelationDb>(__db) {
      @Override
      public String createQuery() {
        // Matches rows on _id alone; source, target and close of the passed object are not
        // compared.
        return "DELETE FROM `PersonRelation` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonRelationDb value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PersonRelation";
        return _query;
      }
    };
  }

  @Override
  public void insertPersonRelation(final List<PersonRelationDb> personRelationList) {
    this.__db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All list entries are inserted inside one transaction, so a failure partway through rolls
      // back the entries already written.
      __insertionAdapterOfPersonRelationDb.insert(personRelationList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePersonRelation(final List<PersonRelationDb> personRelationList) {
    this.__db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each listed relation by its _id in turn within the same transaction; entries
      // without a matching row are skipped without error.
      __deletionAdapterOfPersonRelationDb.handleMultiple(personRelationList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }
}
