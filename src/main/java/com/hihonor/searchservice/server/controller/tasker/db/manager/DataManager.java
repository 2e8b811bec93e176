/*
 * Provides one process-wide Room database stored in "search.db", exposing four DAO getters
 * including the permission DAO. getInstance builds it on the first call under a lock and returns
 * the same object afterwards. The upgrade from version 2 to 3 rebuilds the permission table and
 * adds a domain table.
 */
package com.hihonor.searchservice.server.controller.tasker.db.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.db.dao.DomainDao;
import com.hihonor.searchservice.server.controller.tasker.db.dao.IndexTaskDao;
import com.hihonor.searchservice.server.controller.tasker.db.dao.IndexTaskOprDao;
import com.hihonor.searchservice.server.controller.tasker.db.dao.PermissionDao;

public abstract class DataManager extends RoomDatabase {

  private static volatile DataManager dataManager;

  private static final Object LOCK = new Object();

  public abstract PermissionDao getPermissionDao();

  public abstract DomainDao getDomainDao();

  public abstract IndexTaskDao getIndexTaskDao();

  public abstract IndexTaskOprDao getIndexTaskOprDao();

  public static DataManager getInstance(Context context) {
    // Every call takes the lock, not only the first. Only the Context of the call that builds the
    // database is used; later callers' contexts are ignored.
    synchronized (LOCK) {
      if (dataManager == null) {
        // Main-thread queries are allowed, so DAO calls can run on the UI thread. A version jump
        // with no matching migration drops and recreates all tables, losing their data, while 2 to
        // 3 goes through MIGRATION_2_3.
        dataManager = Room.databaseBuilder(context, DataManager.class, "search.db")
            .addCallback(new Callback() {
              @Override
              public void onCreate(@NonNull SupportSQLiteDatabase db) {
                super.onCreate(db);
                DSLog.it("ContentParseDbManager",
                    "ContentParseDbManager.getInstance().onCreate()");
              }

              @Override
              public void onOpen(@NonNull SupportSQLiteDatabase db) {
                super.onOpen(db);
                DSLog.it("ContentParseDbManager",
                    "ContentParseDbManager.getInstance().onOpen()");
              }
            })
            .setJournalMode(JournalMode.AUTOMATIC)
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .addMigrations(MIGRATION_2_3)
            .build();
      }
      return dataManager;
    }
  }

  /**
   * Drops the permission table, so every stored permission row is lost on this upgrade. It then
   * recreates the table with an autoincrement key and creates the domain table keyed by domain
   * name.
   */
  public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
      try {
        database.execSQL("DROP TABLE `permission`");
        database.execSQL("CREATE TABLE `permission` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callingName` TEXT, `permission` TEXT, `domain` TEXT)");
        database.execSQL("CREATE TABLE `domain` (`domain` TEXT NOT NULL, `owner` TEXT, `description` TEXT, `extend` TEXT, PRIMARY KEY(`domain`))");
      } catch (Exception e) {
        DSLog.wt("DataManager", "MIGRATION_2_3 error:" + e.getMessage());
      }
    }
  };
}
