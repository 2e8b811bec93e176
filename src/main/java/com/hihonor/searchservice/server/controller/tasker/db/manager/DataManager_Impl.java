/*
 * Builds and opens the SQLite database behind DataManager through Room, and hands out its four
 * DAOs. createOpenHelper supplies the schema, version 3, as a RoomOpenHelper delegate: it creates
 * and drops the four tables, checks the live schema against the expected one, and passes lifecycle
 * events on to the registered callbacks. createInvalidationTracker watches the same four tables.
 * clearAllTables empties them in one transaction and then compacts the file. Each DAO getter
 * builds its implementation once, on first use, and shares it with the database instance.
 */
package com.hihonor.searchservice.server.controller.tasker.db.manager;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.hihonor.searchservice.server.controller.tasker.db.dao.DomainDao;
import com.hihonor.searchservice.server.controller.tasker.db.dao.DomainDao_Impl;
import com.hihonor.searchservice.server.controller.tasker.db.dao.IndexTaskDao;
import com.hihonor.searchservice.server.controller.tasker.db.dao.IndexTaskDao_Impl;
import com.hihonor.searchservice.server.controller.tasker.db.dao.IndexTaskOprDao;
import com.hihonor.searchservice.server.controller.tasker.db.dao.IndexTaskOprDao_Impl;
import com.hihonor.searchservice.server.controller.tasker.db.dao.PermissionDao;
import com.hihonor.searchservice.server.controller.tasker.db.dao.PermissionDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Every DAO built here receives this instance, so the DAOs share its open helper, transactions and
 * invalidation tracker.
 */
public final class DataManager_Impl extends DataManager {
    /**
     * Holds the cached DAO once it is built; volatile so that a thread reading it outside the lock
     * sees a fully built instance.
     */
    private volatile IndexTaskDao _indexTaskDao;

    /**
     * Lazily built like _indexTaskDao, under the same lock.
     */
    private volatile IndexTaskOprDao _indexTaskOprDao;

    /**
     * Lazily built like _indexTaskDao, under the same lock.
     */
    private volatile PermissionDao _permissionDao;

    /**
     * Lazily built like _indexTaskDao, under the same lock.
     */
    private volatile DomainDao _domainDao;

    /**
     * Wraps the schema delegate in a RoomOpenHelper and asks the configured factory for a
     * SupportSQLiteOpenHelper with the database name from the configuration.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 passed to the delegate is the schema version. The first string after the delegate
        // must equal the hash written into room_master_table below. RoomOpenHelper compares the
        // stored hash on open and rejects a database whose hash differs.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // index_task and index_task_opr have identical column lists. Any change to one
                // table must be mirrored in onValidateSchema, or validation fails on the next
                // migration.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `index_task` "
                        + "(`id` INTEGER NOT NULL, `pkg_name` TEXT, `op` INTEGER, `user_id` INTEGER, "
                        + "`type` TEXT, `run_times` INTEGER, `priority` INTEGER, `status` TEXT, "
                        + "`start_time` INTEGER, `task_body` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `index_task_opr` "
                        + "(`id` INTEGER NOT NULL, `pkg_name` TEXT, `op` INTEGER, `user_id` INTEGER, "
                        + "`type` TEXT, `run_times` INTEGER, `priority` INTEGER, `status` TEXT, "
                        + "`start_time` INTEGER, `task_body` TEXT, PRIMARY KEY(`id`))");
                // Only this table uses AUTOINCREMENT, so its ids are assigned by SQLite. The two
                // task tables take id as a plain INTEGER primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `permission` (`id` INTEGER PRIMARY KEY "
                        + "AUTOINCREMENT NOT NULL, `callingName` TEXT, `permission` TEXT, `domain` TEXT)");
                // The domain name itself is the primary key, so a second row with the same domain
                // collides with the first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `domain` (`domain` TEXT NOT NULL, `owner` TEXT,"
                        + " `description` TEXT, `extend` TEXT, PRIMARY KEY(`domain`))");
                // Room reads the row with id 42 in room_master_table to check the identity. INSERT
                // OR REPLACE keeps a single row even when this method runs on a database that
                // already has one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table "
                        + "(id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table "
                        + "(id,identity_hash) VALUES(42, 'af6e8cc4707c59a1bafa0a9d378194c0')");
            }

            // Used for destructive migration. It drops only the four entity tables, not
            // room_master_table, and then tells each callback via onDestructiveMigration.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `index_task`");
                _db.execSQL("DROP TABLE IF EXISTS `index_task_opr`");
                _db.execSQL("DROP TABLE IF EXISTS `permission`");
                _db.execSQL("DROP TABLE IF EXISTS `domain`");
                // mCallbacks may be null when no callbacks were added to the builder, so every
                // callback loop guards against it.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after the tables exist on a freshly created database and only forwards the
            // event to the callbacks.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // mDatabase is set and the invalidation tracker is initialised before user callbacks
            // run, so a callback that queries or observes tables already finds the database wired
            // up.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Removes the sync triggers that Room adds for FTS tables before migrations run. None
            // of the four tables here is an FTS table.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing to restore after migration, because no FTS triggers are declared.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Compares each table's expected TableInfo with the one read from the live database.
            // It stops at the first mismatch and returns invalid with an Expected and Found
            // message, so only one table is ever reported per failure.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The map capacities (10, 10, 4, 4) match the number of columns declared for each
                // table.
                final HashMap<String, TableInfo.Column> _columnsIndexTask = new HashMap<String, TableInfo.Column>(10);
                // The arguments are column name, affinity, not-null flag, primary key position (1
                // means the first key column, 0 means not part of the key), default value, and the
                // mark that the column comes from the entity.
                _columnsIndexTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsIndexTask.put("pkg_name", new TableInfo.Column("pkg_name", "TEXT", false, 0, null, 1));
                _columnsIndexTask.put("op", new TableInfo.Column("op", "INTEGER", false, 0, null, 1));
                _columnsIndexTask.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0, null, 1));
                _columnsIndexTask.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsIndexTask.put("run_times", new TableInfo.Column("run_times", "INTEGER", false, 0, null, 1));
                _columnsIndexTask.put("priority", new TableInfo.Column("priority", "INTEGER", false, 0, null, 1));
                _columnsIndexTask.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                _columnsIndexTask.put("start_time", new TableInfo.Column("start_time", "INTEGER", false, 0, null, 1));
                _columnsIndexTask.put("task_body", new TableInfo.Column("task_body", "TEXT", false, 0, null, 1));
                // Empty foreign key and index sets mean the live table must also have none, or
                // equals fails.
                final HashSet<TableInfo.ForeignKey> _foreignKeysIndexTask = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesIndexTask = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoIndexTask = new TableInfo("index_task", _columnsIndexTask, _foreignKeysIndexTask, _indicesIndexTask);
                // Reads the columns, foreign keys and indices of the table as they exist on disk,
                // for the comparison below.
                final TableInfo _existingIndexTask = TableInfo.read(_db, "index_task");
                if (!_infoIndexTask.equals(_existingIndexTask)) {
                    // The message names the table and the entity class mapped to it, which makes
                    // it clear which declaration fell out of step with the SQL.
                    return new RoomOpenHelper.ValidationResult(false, "index_task(com.hihonor.searchservice.server.controller.tasker.db.po.IndexTaskDbItem).\n"
                            + " Expected:\n" + _infoIndexTask + "\n"
                            + " Found:\n" + _existingIndexTask);
                }
                final HashMap<String, TableInfo.Column> _columnsIndexTaskOpr = new HashMap<String, TableInfo.Column>(10);
                _columnsIndexTaskOpr.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsIndexTaskOpr.put("pkg_name", new TableInfo.Column("pkg_name", "TEXT", false, 0, null, 1));
                _columnsIndexTaskOpr.put("op", new TableInfo.Column("op", "INTEGER", false, 0, null, 1));
                _columnsIndexTaskOpr.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0, null, 1));
                _columnsIndexTaskOpr.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsIndexTaskOpr.put("run_times", new TableInfo.Column("run_times", "INTEGER", false, 0, null, 1));
                _columnsIndexTaskOpr.put("priority", new TableInfo.Column("priority", "INTEGER", false, 0, null, 1));
                _columnsIndexTaskOpr.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                _columnsIndexTaskOpr.put("start_time", new TableInfo.Column("start_time", "INTEGER", false, 0, null, 1));
                _columnsIndexTaskOpr.put("task_body", new TableInfo.Column("task_body", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysIndexTaskOpr = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesIndexTaskOpr = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoIndexTaskOpr = new TableInfo("index_task_opr", _columnsIndexTaskOpr, _foreignKeysIndexTaskOpr, _indicesIndexTaskOpr);
                final TableInfo _existingIndexTaskOpr = TableInfo.read(_db, "index_task_opr");
                if (!_infoIndexTaskOpr.equals(_existingIndexTaskOpr)) {
                    return new RoomOpenHelper.ValidationResult(false, "index_task_opr(com.hihonor.searchservice.server.controller.tasker.db.po.IndexTaskOprDbItem).\n"
                            + " Expected:\n" + _infoIndexTaskOpr + "\n"
                            + " Found:\n" + _existingIndexTaskOpr);
                }
                final HashMap<String, TableInfo.Column> _columnsPermission = new HashMap<String, TableInfo.Column>(4);
                // AUTOINCREMENT is not part of TableInfo, so it is not checked here. Only the id
                // type, not-null flag and key position are compared.
                _columnsPermission.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPermission.put("callingName", new TableInfo.Column("callingName", "TEXT", false, 0, null, 1));
                _columnsPermission.put("permission", new TableInfo.Column("permission", "TEXT", false, 0, null, 1));
                _columnsPermission.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPermission = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPermission = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPermission = new TableInfo("permission", _columnsPermission, _foreignKeysPermission, _indicesPermission);
                final TableInfo _existingPermission = TableInfo.read(_db, "permission");
                if (!_infoPermission.equals(_existingPermission)) {
                    return new RoomOpenHelper.ValidationResult(false, "permission(com.hihonor.searchservice.server.controller.tasker.db.po.PermissionDbItem).\n"
                            + " Expected:\n" + _infoPermission + "\n"
                            + " Found:\n" + _existingPermission);
                }
                final HashMap<String, TableInfo.Column> _columnsDomain = new HashMap<String, TableInfo.Column>(4);
                // Here the primary key is the TEXT column domain, marked not-null with key
                // position 1, matching the CREATE TABLE statement.
                _columnsDomain.put("domain", new TableInfo.Column("domain", "TEXT", true, 1, null, 1));
                _columnsDomain.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, 1));
                _columnsDomain.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsDomain.put("extend", new TableInfo.Column("extend", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDomain = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDomain = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDomain = new TableInfo("domain", _columnsDomain, _foreignKeysDomain, _indicesDomain);
                final TableInfo _existingDomain = TableInfo.read(_db, "domain");
                if (!_infoDomain.equals(_existingDomain)) {
                    return new RoomOpenHelper.ValidationResult(false, "domain(com.hihonor.searchservice.server.controller.tasker.db.po.DomainDbItem).\n"
                            + " Expected:\n" + _infoDomain + "\n"
                            + " Found:\n" + _existingDomain);
                }
                // Reached only when all four tables match. Room treats a true result with a null
                // message as success.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "af6e8cc4707c59a1bafa0a9d378194c0", "d7a83e0bba97eb4ac9cee272bb739dc9");
        // The callback built above is what receives onCreate, onUpgrade and onOpen from the
        // underlying SQLite helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Registers the four tables by name. Writes through the DAOs mark these tables dirty so that
     * observers of queries on them are told.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema declares no FTS shadow tables and no views.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "index_task", "index_task_opr", "permission", "domain");
    }

    /**
     * Deletes every row from the four tables but keeps the tables, and room_master_table, in
     * place.
     */
    @Override
    public void clearAllTables() {
        // Fails fast when called on the main thread, since the deletes and VACUUM below block on
        // disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes run in one transaction, so either all tables are emptied or, on an
            // exception, none are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `index_task`");
            _db.execSQL("DELETE FROM `index_task_opr`");
            _db.execSQL("DELETE FROM `permission`");
            _db.execSQL("DELETE FROM `domain`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even when a delete throws. Without setTransactionSuccessful
            // having been reached, it rolls the deletes back.
            super.endTransaction();
            // The full checkpoint copies pending WAL pages into the main file first, so that the
            // VACUUM below can reclaim the freed space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If an outer transaction is still open on
            // this connection, compaction is skipped and the rows stay deleted.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked locking. The fast path reads the volatile field without locking. On a miss it
     * locks the database instance and checks again, so two threads racing here still build exactly
     * one IndexTaskDao_Impl.
     */
    @Override
    public IndexTaskDao getIndexTaskDao() {
        if (_indexTaskDao != null) {
            return _indexTaskDao;
        } else {
            // Locking on this means all four getters share one monitor, so building one DAO
            // briefly blocks the first call of the others.
            synchronized(this) {
                if(_indexTaskDao == null) {
                    _indexTaskDao = new IndexTaskDao_Impl(this);
                }
                return _indexTaskDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as getIndexTaskDao, for IndexTaskOprDao_Impl.
     */
    @Override
    public IndexTaskOprDao getIndexTaskOprDao() {
        if (_indexTaskOprDao != null) {
            return _indexTaskOprDao;
        } else {
            synchronized(this) {
                if(_indexTaskOprDao == null) {
                    _indexTaskOprDao = new IndexTaskOprDao_Impl(this);
                }
                return _indexTaskOprDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as getIndexTaskDao, for PermissionDao_Impl.
     */
    @Override
    public PermissionDao getPermissionDao() {
        if (_permissionDao != null) {
            return _permissionDao;
        } else {
            synchronized(this) {
                if(_permissionDao == null) {
                    _permissionDao = new PermissionDao_Impl(this);
                }
                return _permissionDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as getIndexTaskDao, for DomainDao_Impl.
     */
    @Override
    public DomainDao getDomainDao() {
        if (_domainDao != null) {
            return _domainDao;
        } else {
            synchronized(this) {
                if(_domainDao == null) {
                    _domainDao = new DomainDao_Impl(this);
                }
                return _domainDao;
            }
        }
    }
}
