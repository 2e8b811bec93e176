/*
 * Writes social-group rows to the SocialGroup table through Room, with no method that reads them
 * back. The constructor prepares an insert-or-replace adapter, a delete-by-_id adapter and a
 * shared delete-all statement on one database. Each public method wraps its single statement in
 * its own transaction, so a failure partway through a list rolls back the whole call.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.SocialGroupDb;

import java.util.List;

public final class SocialGroupDao_Impl implements SocialGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SocialGroupDb> __insertionAdapterOfSocialGroupDb;

  private final EntityDeletionOrUpdateAdapter<SocialGroupDb> __deletionAdapterOfSocialGroupDb;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public SocialGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSocialGroupDb = new EntityInsertionAdapter<SocialGroupDb>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, and OR REPLACE lets a row that clashes on a
        // unique key overwrite the stored one.
        return "INSERT OR REPLACE INTO `SocialGroup` (`_id`,`groupType`,`closure`,`tageIds`,`coreTagId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      // Binding follows the column order above: closure is bound as a double, null text fields get
      // bindNull, and the entity's coreTageId field fills the coreTagId column.
      @Override
      public void bind(SupportSQLiteStatement stmt, SocialGroupDb value) {
        stmt.bindLong(1, value._id);
        if (value.groupType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.groupType);
        }
        stmt.bindDouble(3, value.closure);
        if (value.tageIds == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.tageIds);
        }
        if (value.coreTageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.coreTageId);
        }
      }
    };
    this.__deletionAdapterOfSocialGroupDb = new EntityDeletionOrUpdateAdapter<SocialGroupDb>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone, so a passed entity whose _id is 0 deletes only a stored row with
        // _id 0.
        return "DELETE FROM `SocialGroup` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SocialGroupDb value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SocialGroup";
        return _query;
      }
    };
  }

  @Override
  public void insertSocialGroups(final List<SocialGroupDb> socialGroupList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSocialGroupDb.insert(socialGroupList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSocialGroup(final List<SocialGroupDb> socialGroupList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSocialGroupDb.handleMultiple(socialGroupList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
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
