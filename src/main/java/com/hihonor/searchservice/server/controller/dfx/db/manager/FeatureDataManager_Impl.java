/*
 * Concrete Room database behind FeatureDataManager. It builds the SQLite open helper that creates,
 * checks and drops the single user_behavior table, sets up change tracking for that table, clears
 * its rows and hands out one lazily made DAO. When the database is built, Room calls
 * createOpenHelper and createInvalidationTracker. The open-helper delegate then runs
 * createAllTables on a new file and onValidateSchema to compare the live table with the expected
 * shape. dropAllTables runs before tables are recreated on a destructive migration.
 */
package com.hihonor.searchservice.server.controller.dfx.db.manager;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.hihonor.searchservice.server.controller.dfx.db.dao.UserBehaviorItemDao;
import com.hihonor.searchservice.server.controller.dfx.db.dao.UserBehaviorItemDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * database of user behavior
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeatureDataManager_Impl extends FeatureDataManager {
    // Volatile, so the unlocked read in getUserBehaviorItemDao sees a DAO that is fully built,
    // even when another thread created it.
    private volatile UserBehaviorItemDao _userBehaviorItemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final SupportSQLiteOpenHelper.Callback _openCallback =
                new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase db) {
                        // The column types and NOT NULL flags must agree with the TableInfo built
                        // in onValidateSchema, since that check compares the live table against
                        // it.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `user_behavior` (`id` INTEGER PRIMARY KEY"
                                + " AUTOINCREMENT NOT NULL, `identifier` TEXT, `floor_id` TEXT, `floor_position`"
                                + " INTEGER NOT NULL, `item_position` INTEGER NOT NULL, `operation` TEXT, `time` TEXT"
                                + ", `query` TEXT)");
                        // room_master_table keeps a single row with id 42. INSERT OR REPLACE
                        // overwrites that row instead of adding another, and Room checks its
                        // identity_hash against the first hash given to RoomOpenHelper.
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                                + "identity_hash TEXT)");
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, "
                                + "'9212e0d3804bea83db780decf1e05c30')");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase db) {
                        db.execSQL("DROP TABLE IF EXISTS `user_behavior`");
                        // Registered callbacks hear of the wipe only after the table is gone. The
                        // null check covers a database built with no callbacks.
                        if (mCallbacks != null) {
                            for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                                mCallbacks.get(i).onDestructiveMigration(db);
                            }
                        }
                    }

                    @Override
                    protected void onCreate(SupportSQLiteDatabase db) {
                        // Runs after createAllTables, so callbacks such as the logging one in
                        // FeatureDataManager already see the new table.
                        if (mCallbacks != null) {
                            for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                                mCallbacks.get(i).onCreate(db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // The open handle is stored first. The invalidation tracker is then set up
                        // on db before any user callback runs.
                        mDatabase = db;
                        internalInitInvalidationTracker(db);
                        if (mCallbacks != null) {
                            for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                                mCallbacks.get(i).onOpen(db);
                            }
                        }
                    }

                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase db) {
                        // Drops FTS sync triggers before migrating. This database declares no FTS
                        // tables, and the shadow-table map is empty.
                        DBUtil.dropFtsSyncTriggers(db);
                    }

                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase db) {
                    }

                    @Override
                    protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                        // Expected shape of user_behavior. Each Column gives the name, affinity,
                        // not-null flag, primary-key position (1 for id, 0 for the rest), default
                        // value and a source flag.
                        final HashMap<String, TableInfo.Column> _columnsUserBehavior =
                                new HashMap<String, TableInfo.Column>(8);
                        _columnsUserBehavior.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                        _columnsUserBehavior.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0,
                                null, 1));
                        _columnsUserBehavior.put("floor_id", new TableInfo.Column("floor_id", "TEXT", false, 0, null,
                                1));
                        // Java int fields map to INTEGER NOT NULL. Apart from id, only
                        // floor_position and item_position are marked not-null, which matches the
                        // CREATE statement.
                        _columnsUserBehavior.put("floor_position", new TableInfo.Column("floor_position", "INTEGER",
                                true, 0, null, 1));
                        _columnsUserBehavior.put("item_position", new TableInfo.Column("item_position", "INTEGER",
                                true, 0, null, 1));
                        _columnsUserBehavior.put("operation", new TableInfo.Column("operation", "TEXT", false, 0,
                                null, 1));
                        _columnsUserBehavior.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
                        _columnsUserBehavior.put("query", new TableInfo.Column("query", "TEXT", false, 0, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysUserBehavior = new HashSet<>(0);
                        final HashSet<TableInfo.Index> _indicesUserBehavior = new HashSet<>(0);
                        final TableInfo _infoUserBehavior =
                                new TableInfo("user_behavior", _columnsUserBehavior, _foreignKeysUserBehavior,
                                        _indicesUserBehavior);
                        final TableInfo _existingUserBehavior = TableInfo.read(db, "user_behavior");
                        // If the columns, foreign keys or indices differ, the result is invalid
                        // and carries both shapes, which Room raises as an error. For example, a
                        // file whose floor_position column is nullable fails here.
                        if (!_infoUserBehavior.equals(_existingUserBehavior)) {
                            return new RoomOpenHelper.ValidationResult(false, "user_behavior(com.hihonor"
                                    + ".searchservice.server.controller.dfx.db.po.UserBehaviorItem).\n"
                                    + " Expected:\n" + _infoUserBehavior + "\n" + " Found:\n" + _existingUserBehavior);
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "9212e0d3804bea83db780decf1e05c30", "50066ea81378df8dd93c2c9de22997ad");
        // The helper uses the database name and context from the Room builder, and the factory
        // held in config creates the actual open helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig =
                SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback)
                        .build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so the tracker watches user_behavior alone.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_behavior");
    }

    @Override
    public void clearAllTables() {
        // Must run off the main thread, even though FeatureDataManager allows main-thread queries
        // elsewhere.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete commits as one unit. The finally block ends the transaction whether the
            // delete succeeded or threw.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user_behavior`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves pending pages into the main
            // file. VACUUM then compacts the file, but it is skipped while an outer transaction is
            // still open, because SQLite refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserBehaviorItemDao getUserBehaviorItemDao() {
        // Double-checked lazy creation. The fast path skips the lock once the DAO exists, and the
        // second check under the lock stops two threads from each building one.
        if (_userBehaviorItemDao != null) {
            return _userBehaviorItemDao;
        } else {
            synchronized (this) {
                if (_userBehaviorItemDao == null) {
                    _userBehaviorItemDao = new UserBehaviorItemDao_Impl(this);
                }
                return _userBehaviorItemDao;
            }
        }
    }
}
