/*
 * Writes and deletes CentralPerson rows through a RoomDatabase. The constructor builds an insert
 * adapter, a delete adapter and one shared whole-table delete statement. Each public method wraps
 * its work in a transaction that is committed only when no exception escapes. Insert binds tagId
 * and rank and replaces conflicting rows, delete matches on tagId, and nukeTable empties the
 * table.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.CentralPersonDb;

import java.util.List;

public final class CentralPersonDao_Impl implements CentralPersonDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CentralPersonDb> __insertionAdapterOfCentralPersonDb;

  private final EntityDeletionOrUpdateAdapter<CentralPersonDb> __deletionAdapterOfCentralPersonDb;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public CentralPersonDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCentralPersonDb = new EntityInsertionAdapter<CentralPersonDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CentralPerson` (`tagId`,`centralPersonRank`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CentralPersonDb value) {
        // A null tagId is written as SQL NULL instead of failing the bind.
        if (value.tagId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tagId);
        }
        // The entity's rank field fills the centralPersonRank column, the second placeholder.
        stmt.bindDouble(2, value.rank);
      }
    };
    this.__deletionAdapterOfCentralPersonDb = new EntityDeletionOrUpdateAdapter<CentralPersonDb>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CentralPerson` WHERE `tagId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CentralPersonDb value) {
        // A null tagId binds NULL, and tagId = NULL is never true in SQL, so such an entry deletes
        // nothing.
        if (value.tagId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tagId);
        }
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CentralPerson";
        return _query;
      }
    };
  }

  @Override
  public void insertCentralPerson(final List<CentralPersonDb> centralPersonList) {
    // Fails fast when called from inside a suspending transaction, before any transaction is
    // opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is inserted in turn. If one throws, endTransaction runs without the success
      // mark, so the whole list is rolled back rather than half written.
      __insertionAdapterOfCentralPersonDb.insert(centralPersonList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCentralPerson(final List<CentralPersonDb> centralPersonList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCentralPersonDb.handleMultiple(centralPersonList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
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
