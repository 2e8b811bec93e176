/*
 * Concrete Room database for WallpaperTableDataManager. createOpenHelper wires a RoomOpenHelper
 * delegate that creates the WallPaper table, its unique localId index and Room's master table. The
 * delegate checks an existing table against the expected columns and index, drops it on
 * destructive migration and forwards create and open events to the registered callbacks. The
 * invalidation tracker watches WallPaper only, clearAllTables empties it and compacts the file,
 * and getWallpaperDao builds the DAO once under a lock.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class WallpaperTableDataManager_Impl extends WallpaperTableDataManager {
    /**
     * Cached DAO; volatile so the unlocked read in getWallpaperDao sees a fully built object.
     */
    private volatile WallpaperDao _wallpaperDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 2 must match the @Database version. The two hash strings passed at the
        // end are compared with the one stored in room_master_table to detect a file whose schema
        // does not match this code.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Primitive entity fields become NOT NULL columns and booleans become INTEGER.
                // String fields stay nullable except localId and hash, which carry @NonNull. This
                // column list must stay equal to the map in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WallPaper` (`mLibraryId` INTEGER NOT NULL, `localId` TEXT NOT NULL, `hash` TEXT NOT NULL, `path` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `clarity` REAL NOT NULL, `aestheticScore` REAL NOT NULL, `categoryIds` TEXT, `subLabelIds` TEXT, `transformation` INTEGER NOT NULL, `isFiltered` INTEGER NOT NULL, `isAnalysisComplete` INTEGER NOT NULL, `analysisTimeStamp` INTEGER NOT NULL, `engineVersion` INTEGER NOT NULL, `filterConfigCheckSum` TEXT, `compConfigCheckSum` TEXT, `dofCompResultInFoldState` TEXT, `dofCompLabelInFoldState` TEXT, `dofCompClipVtrInFoldState` TEXT, `dofCompResultInUnFoldState` TEXT, `dofCompLabelInUnFoldState` TEXT, `dofCompClipVtrInUnFoldState` TEXT, `nDofCompResultInFoldState` TEXT, `nDofCompLabelInFoldState` TEXT, `nDofCompClipVtrInFoldState` TEXT, `nDofCompResultInUnFoldState` TEXT, `nDofCompLabelInUnFoldState` TEXT, `nDofCompClipVtrInUnFoldState` TEXT, `reserve1` TEXT, `reserve2` TEXT, `reserve3` TEXT, PRIMARY KEY(`hash`))");
                // Backs the unique localId index: inserting a second row with an existing localId
                // fails with a constraint error.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_WallPaper_localId` ON `WallPaper` (`localId`)");
                // Stores the schema identity hash in a single fixed-id row; Room reads it on open
                // to tell whether the file matches this schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '15f7153e6e3b79137c8fa02e488bde49')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Called on destructive fallback; the table is dropped before the callbacks learn
                // of it, so its rows are already gone.
                _db.execSQL("DROP TABLE IF EXISTS `WallPaper`");
                // Null-checked because no callbacks may have been registered on the builder.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs only when the file is first created, after createAllTables, so the
                // manager's onCreate log line appears once per new database.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set up before the callbacks run, so
                // code in an onOpen callback can already use the database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's FTS sync triggers before migrations run; this schema declares no
                // FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected schema: 32 columns, matching the capacity. Each entry gives the name,
                // type, NOT NULL flag, primary-key position (1 only for hash, 0 otherwise) and no
                // default.
                final HashMap<String, TableInfo.Column> _columnsWallPaper = new HashMap<String, TableInfo.Column>(32);
                _columnsWallPaper.put("mLibraryId", new TableInfo.Column("mLibraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("localId", new TableInfo.Column("localId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("clarity", new TableInfo.Column("clarity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("aestheticScore", new TableInfo.Column("aestheticScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("categoryIds", new TableInfo.Column("categoryIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("subLabelIds", new TableInfo.Column("subLabelIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("transformation", new TableInfo.Column("transformation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("isFiltered", new TableInfo.Column("isFiltered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("isAnalysisComplete", new TableInfo.Column("isAnalysisComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("analysisTimeStamp", new TableInfo.Column("analysisTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("engineVersion", new TableInfo.Column("engineVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("filterConfigCheckSum", new TableInfo.Column("filterConfigCheckSum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("compConfigCheckSum", new TableInfo.Column("compConfigCheckSum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("dofCompResultInFoldState", new TableInfo.Column("dofCompResultInFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("dofCompLabelInFoldState", new TableInfo.Column("dofCompLabelInFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("dofCompClipVtrInFoldState", new TableInfo.Column("dofCompClipVtrInFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("dofCompResultInUnFoldState", new TableInfo.Column("dofCompResultInUnFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("dofCompLabelInUnFoldState", new TableInfo.Column("dofCompLabelInUnFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("dofCompClipVtrInUnFoldState", new TableInfo.Column("dofCompClipVtrInUnFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("nDofCompResultInFoldState", new TableInfo.Column("nDofCompResultInFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("nDofCompLabelInFoldState", new TableInfo.Column("nDofCompLabelInFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("nDofCompClipVtrInFoldState", new TableInfo.Column("nDofCompClipVtrInFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("nDofCompResultInUnFoldState", new TableInfo.Column("nDofCompResultInUnFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("nDofCompLabelInUnFoldState", new TableInfo.Column("nDofCompLabelInUnFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("nDofCompClipVtrInUnFoldState", new TableInfo.Column("nDofCompClipVtrInUnFoldState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("reserve1", new TableInfo.Column("reserve1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("reserve2", new TableInfo.Column("reserve2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWallPaper.put("reserve3", new TableInfo.Column("reserve3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys are expected, and exactly one index: the unique localId index.
                final HashSet<TableInfo.ForeignKey> _foreignKeysWallPaper = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWallPaper = new HashSet<TableInfo.Index>(1);
                _indicesWallPaper.add(new TableInfo.Index("index_WallPaper_localId", true, Arrays.asList("localId")));
                final TableInfo _infoWallPaper = new TableInfo("WallPaper", _columnsWallPaper, _foreignKeysWallPaper, _indicesWallPaper);
                // Reads the actual table from SQLite. Any difference in column names, types,
                // nullability, key or index makes validation fail, e.g. a version-1 file whose
                // migration left a column under its old name.
                final TableInfo _existingWallPaper = TableInfo.read(_db, "WallPaper");
                if (! _infoWallPaper.equals(_existingWallPaper)) {
                    // RoomOpenHelper turns a false result into an exception carrying this expected
                    // and found text, so the database does not open.
                    return new RoomOpenHelper.ValidationResult(false, "WallPaper(com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperTableData).\n"
                            + " Expected:\n" + _infoWallPaper + "\n"
                            + " Found:\n" + _existingWallPaper);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "15f7153e6e3b79137c8fa02e488bde49", "63dea0152937559fd63f2461482017b5");
        // configuration.name is the file name from the builder, here wallpaperAnalyse.db; the
        // factory creates the SQLite helper that calls back into _openCallback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so the tracker observes the WallPaper table alone and
        // notifies observers after writes to it.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WallPaper");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries;
        // the manager's builder does not.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction; finally ends it even when the delete throws,
            // rolling it back in that case.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `WallPaper`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction closes: the full checkpoint copies write-ahead log
            // content into the main file, and VACUUM then shrinks it. VACUUM cannot run inside a
            // transaction, hence the inTransaction check.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public WallpaperDao getWallpaperDao() {
        // Fast path without the lock once the DAO exists.
        if (_wallpaperDao != null) {
            return _wallpaperDao;
        } else {
            synchronized(this) {
                // Re-checks under the lock so two threads racing here still create only one
                // WallpaperDao_Impl for this database.
                if(_wallpaperDao == null) {
                    _wallpaperDao = new WallpaperDao_Impl(this);
                }
                return _wallpaperDao;
            }
        }
    }
}
