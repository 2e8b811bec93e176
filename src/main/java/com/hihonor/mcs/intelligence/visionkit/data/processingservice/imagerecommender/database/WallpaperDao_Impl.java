/*
 * Maps WallpaperTableData objects to rows of the WallPaper SQLite table through Room, and back
 * again. Writes go through an insert adapter that replaces conflicting rows, a delete adapter
 * keyed on hash, and two shared delete statements. Every write runs in its own transaction, which
 * commits only when the statement finishes without throwing. Reads bind their arguments to a
 * pooled query and resolve each column index by name. They then copy each cursor row field by
 * field into a new object, and close the cursor and release the query in finally blocks. Some
 * queries pick rows whose stored checksums or engine version differ from the caller's current
 * values, or that are not yet analyzed; another picks analyzed, unfiltered rows as candidates.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds adapters and shared statements built against the one database passed to the
 * constructor. No other state is kept between calls, so all results come from what is stored in
 * the table at call time.
 */
public final class WallpaperDao_Impl implements WallpaperDao {
    /**
     * Database handle used to open and close every transaction and to run every query; the same
     * handle is passed to each adapter and shared statement so all of them work on this database.
     */
    private final RoomDatabase __db;

    /**
     * Shared by the single-object and list insert methods; its column list, placeholder count and
     * bind positions must stay in step with the column names read back in every query method
     * below.
     */
    private final EntityInsertionAdapter<WallpaperTableData> __insertionAdapterOfWallpaperTableData;

    /**
     * Used by both entity delete methods; it reads only the hash field of each object, so two
     * objects with the same hash delete the same row whatever their other fields hold.
     */
    private final EntityDeletionOrUpdateAdapter<WallpaperTableData> __deletionAdapterOfWallpaperTableData;

    /**
     * Reusable compiled delete taking a raw hash string instead of an object; acquired and
     * released around each call to deleteWallpaperDataByHash.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteWallpaperDataByHash;

    /**
     * Reusable compiled statement with no arguments that empties the table; acquired and released
     * around each deleteAll call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Only builds the adapter and statement objects; no SQL is run against the database here, and
     * each statement is compiled on first use.
     */
    public WallpaperDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWallpaperTableData = new EntityInsertionAdapter<WallpaperTableData>(__db) {
            @Override
            public String createQuery() {
                // Lists 32 columns and 32 placeholders; position N in the column list receives the
                // value bound at index N in bind below. OR REPLACE means a row that conflicts with
                // the new one, such as one with the same hash, is removed and the new row written
                // in full, so columns are never merged.
                return "INSERT OR REPLACE INTO `WallPaper` (`mLibraryId`,`localId`,`hash`,`path`,`width`,`height`,`clarity`,`aestheticScore`,`categoryIds`,`subLabelIds`,`transformation`,`isFiltered`,`isAnalysisComplete`,`analysisTimeStamp`,`engineVersion`,`filterConfigCheckSum`,`compConfigCheckSum`,`dofCompResultInFoldState`,`dofCompLabelInFoldState`,`dofCompClipVtrInFoldState`,`dofCompResultInUnFoldState`,`dofCompLabelInUnFoldState`,`dofCompClipVtrInUnFoldState`,`nDofCompResultInFoldState`,`nDofCompLabelInFoldState`,`nDofCompClipVtrInFoldState`,`nDofCompResultInUnFoldState`,`nDofCompLabelInUnFoldState`,`nDofCompClipVtrInUnFoldState`,`reserve1`,`reserve2`,`reserve3`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WallpaperTableData value) {
                // Bind indices are 1-based and follow the column order of the INSERT text. The
                // numeric fields here are bound without a null check, while each String field is
                // checked first.
                stmt.bindLong(1, value.mLibraryId);
                // A null String field is stored as SQL NULL rather than passed to bindString; the
                // same pattern repeats for every String column below.
                if (value.localId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.localId);
                }
                // The hash stored here is what the delete adapter, deleteWallpaperDataByHash and
                // queryWallPaperData match on. A row stored with a NULL hash cannot be reached by
                // any of them, because SQL equality with NULL is never true.
                if (value.hash == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.hash);
                }
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                stmt.bindLong(5, value.width);
                stmt.bindLong(6, value.height);
                // Both scores are bound as doubles; the query methods read them back with
                // getFloat.
                stmt.bindDouble(7, value.clarity);
                stmt.bindDouble(8, value.aestheticScore);
                if (value.categoryIds == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.categoryIds);
                }
                if (value.subLabelIds == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.subLabelIds);
                }
                stmt.bindLong(11, value.transformation);
                final int _tmp;
                // Booleans are stored as 1 or 0; every reader converts with != 0, so any nonzero
                // value stored by other means also reads back as true.
                _tmp = value.isFiltered ? 1 : 0;
                stmt.bindLong(12, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isAnalysisComplete ? 1 : 0;
                stmt.bindLong(13, _tmp_1);
                // The timestamp is bound and read as a 64-bit long. engineVersion is bound as a
                // long but read back with getInt.
                stmt.bindLong(14, value.analysisTimeStamp);
                stmt.bindLong(15, value.engineVersion);
                // Keeping a null checksum as NULL matters: both need-analysis queries select any
                // row whose filterConfigCheckSum or compConfigCheckSum IS NULL. The candidate
                // query skips such rows.
                if (value.filterConfigCheckSum == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.filterConfigCheckSum);
                }
                if (value.compConfigCheckSum == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.compConfigCheckSum);
                }
                // Twelve String columns follow, bound to positions 18 to 29 in the same order as
                // the INSERT list: three dof values for the fold state, three for the unfold
                // state, then the same six with the n prefix.
                if (value.dofCompResultInFoldState == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.dofCompResultInFoldState);
                }
                if (value.dofCompLabelInFoldState == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.dofCompLabelInFoldState);
                }
                if (value.dofCompClipVtrInFoldState == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.dofCompClipVtrInFoldState);
                }
                if (value.dofCompResultInUnFoldState == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.dofCompResultInUnFoldState);
                }
                if (value.dofCompLabelInUnFoldState == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.dofCompLabelInUnFoldState);
                }
                if (value.dofCompClipVtrInUnFoldState == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.dofCompClipVtrInUnFoldState);
                }
                if (value.nDofCompResultInFoldState == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.nDofCompResultInFoldState);
                }
                if (value.nDofCompLabelInFoldState == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.nDofCompLabelInFoldState);
                }
                if (value.nDofCompClipVtrInFoldState == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.nDofCompClipVtrInFoldState);
                }
                if (value.nDofCompResultInUnFoldState == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.nDofCompResultInUnFoldState);
                }
                if (value.nDofCompLabelInUnFoldState == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.nDofCompLabelInUnFoldState);
                }
                if (value.nDofCompClipVtrInUnFoldState == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.nDofCompClipVtrInUnFoldState);
                }
                // The three reserve columns use the last positions, 30 to 32, and are written and
                // read like every other nullable String.
                if (value.reserve1 == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.reserve1);
                }
                if (value.reserve2 == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.reserve2);
                }
                if (value.reserve3 == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.reserve3);
                }
            }
        };
        this.__deletionAdapterOfWallpaperTableData = new EntityDeletionOrUpdateAdapter<WallpaperTableData>(__db) {
            @Override
            public String createQuery() {
                // Matches rows only on hash, so every row whose hash equals the object's hash is
                // removed. An object whose hash is null binds NULL, which matches no row, and
                // nothing is deleted.
                return "DELETE FROM `WallPaper` WHERE `hash` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WallpaperTableData value) {
                // Position 1 is the only placeholder in the delete SQL, so the hash is the sole
                // value taken from the object.
                if (value.hash == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hash);
                }
            }
        };
        this.__preparedStmtOfDeleteWallpaperDataByHash = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same filter as the delete adapter, but the caller supplies the hash string
                // directly without building an object.
                final String _query = "DELETE FROM WallPaper WHERE hash = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Spelled Wallpaper here but WallPaper elsewhere; SQLite compares table names
                // case-insensitively, so both refer to the same table.
                final String _query = "DELETE FROM Wallpaper";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one row inside its own transaction; if the insert throws,
     * setTransactionSuccessful is skipped and the transaction is rolled back.
     */
    @Override
    public void insertWallpaperData(final WallpaperTableData WallpaperData) {
        // Room check that rejects this blocking call when made from inside a suspending
        // transaction; it runs before any database work so nothing is changed when it throws.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Binds the object's 32 fields through the adapter and executes the INSERT OR REPLACE.
            __insertionAdapterOfWallpaperTableData.insert(WallpaperData);
            __db.setTransactionSuccessful();
        } finally {
            // Runs whether or not the insert threw. It commits if setTransactionSuccessful was
            // reached, otherwise it rolls back, so the transaction is always closed.
            __db.endTransaction();
        }
    }

    /**
     * Writes the whole list in one transaction, so either every element is stored or, when any
     * insert throws, none are. An empty list opens and commits a transaction that changes nothing.
     */
    @Override
    public void insertWallpaperDataList(final List<WallpaperTableData> WallpaperDataList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Executes the insert once per element in list order. Two elements that conflict, such
            // as sharing a hash, leave the later one in the table because OR REPLACE overwrites
            // the earlier.
            __insertionAdapterOfWallpaperTableData.insert(WallpaperDataList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the row matching the object's hash inside a transaction. When no row matches, the
     * call completes without error and the transaction still commits.
     */
    @Override
    public void deleteWallpaperData(final WallpaperTableData WallpaperData) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the object's hash and executes the DELETE; the count of affected rows
            // it returns is not used.
            __deletionAdapterOfWallpaperTableData.handle(WallpaperData);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every listed object by hash in a single transaction, so a failure part way rolls
     * back the deletes already made in this call.
     */
    @Override
    public void deleteWallpaperDataList(final List<WallpaperTableData> WallpaperDataList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Executes the DELETE once for each element; duplicates or hashes with no row simply
            // affect nothing.
            __deletionAdapterOfWallpaperTableData.handleMultiple(WallpaperDataList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes rows with the given hash. A null hash binds NULL, which matches no row, so the call
     * deletes nothing and still commits.
     */
    @Override
    public void deleteWallpaperDataByHash(final String hash) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement; it has to be handed back with release, which the
        // finally block does on every path.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWallpaperDataByHash.acquire();
        int _argIndex = 1;
        if (hash == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hash);
        }
        // The argument is bound before the transaction opens; only the execution itself is inside
        // the transaction.
        __db.beginTransaction();
        try {
            // Returns the number of rows removed, which is discarded, so callers cannot tell
            // whether a row existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released only after endTransaction, so the statement stays held until the
            // transaction is closed, even when execution threw.
            __preparedStmtOfDeleteWallpaperDataByHash.release(_stmt);
        }
    }

    /**
     * Removes every row from the table in one statement inside a transaction; an empty table is
     * not an error.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Executes the argument-free DELETE; the affected-row count is discarded here as well.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Returns the first row whose hash equals the argument, or null when none matches. A null hash
     * binds NULL, matches no row, and so also returns null.
     */
    @Override
    public WallpaperTableData queryWallPaperData(final String hash) {
        final String _sql = "SELECT * FROM WallPaper WHERE hash = ?";
        // Takes a pooled query object sized for one argument; it is returned to the pool by
        // release in the finally block, and must not be touched after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (hash == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hash);
        }
        // The Room check runs after binding but before any query work, so a rejected call never
        // opens a cursor.
        __db.assertNotSuspendingTransaction();
        // Runs the SELECT directly, without opening a transaction; the returned cursor must be
        // closed, which the finally block does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name, so the physical column order behind SELECT *
            // does not matter. A column missing from the table throws instead of silently reading
            // the wrong field.
            final int _cursorIndexOfMLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "mLibraryId");
            final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfClarity = CursorUtil.getColumnIndexOrThrow(_cursor, "clarity");
            final int _cursorIndexOfAestheticScore = CursorUtil.getColumnIndexOrThrow(_cursor, "aestheticScore");
            final int _cursorIndexOfCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIds");
            final int _cursorIndexOfSubLabelIds = CursorUtil.getColumnIndexOrThrow(_cursor, "subLabelIds");
            final int _cursorIndexOfTransformation = CursorUtil.getColumnIndexOrThrow(_cursor, "transformation");
            final int _cursorIndexOfIsFiltered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFiltered");
            final int _cursorIndexOfIsAnalysisComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnalysisComplete");
            final int _cursorIndexOfAnalysisTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTimeStamp");
            final int _cursorIndexOfEngineVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "engineVersion");
            final int _cursorIndexOfFilterConfigCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "filterConfigCheckSum");
            final int _cursorIndexOfCompConfigCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "compConfigCheckSum");
            final int _cursorIndexOfDofCompResultInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompResultInFoldState");
            final int _cursorIndexOfDofCompLabelInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompLabelInFoldState");
            final int _cursorIndexOfDofCompClipVtrInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompClipVtrInFoldState");
            final int _cursorIndexOfDofCompResultInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompResultInUnFoldState");
            final int _cursorIndexOfDofCompLabelInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompLabelInUnFoldState");
            final int _cursorIndexOfDofCompClipVtrInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompClipVtrInUnFoldState");
            final int _cursorIndexOfNDofCompResultInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompResultInFoldState");
            final int _cursorIndexOfNDofCompLabelInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompLabelInFoldState");
            final int _cursorIndexOfNDofCompClipVtrInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompClipVtrInFoldState");
            final int _cursorIndexOfNDofCompResultInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompResultInUnFoldState");
            final int _cursorIndexOfNDofCompLabelInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompLabelInUnFoldState");
            final int _cursorIndexOfNDofCompClipVtrInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompClipVtrInUnFoldState");
            final int _cursorIndexOfReserve1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve1");
            final int _cursorIndexOfReserve2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve2");
            final int _cursorIndexOfReserve3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve3");
            // Holds either the mapped first row or null; it is assigned on both branches before
            // the return.
            final WallpaperTableData _result;
            // Only the first matching row is mapped; any further rows with the same hash are
            // ignored.
            if (_cursor.moveToFirst()) {
                _result = new WallpaperTableData();
                // Every field is filled from the cursor using the indices resolved above; integer
                // columns use getInt, the timestamp uses getLong, and the text columns use
                // getString.
                _result.mLibraryId = _cursor.getInt(_cursorIndexOfMLibraryId);
                _result.localId = _cursor.getString(_cursorIndexOfLocalId);
                _result.hash = _cursor.getString(_cursorIndexOfHash);
                _result.path = _cursor.getString(_cursorIndexOfPath);
                _result.width = _cursor.getInt(_cursorIndexOfWidth);
                _result.height = _cursor.getInt(_cursorIndexOfHeight);
                _result.clarity = _cursor.getFloat(_cursorIndexOfClarity);
                _result.aestheticScore = _cursor.getFloat(_cursorIndexOfAestheticScore);
                _result.categoryIds = _cursor.getString(_cursorIndexOfCategoryIds);
                _result.subLabelIds = _cursor.getString(_cursorIndexOfSubLabelIds);
                _result.transformation = _cursor.getInt(_cursorIndexOfTransformation);
                final int _tmp;
                // Reverses the 1/0 encoding used by the insert adapter; 0 reads as false and any
                // other stored number as true.
                _tmp = _cursor.getInt(_cursorIndexOfIsFiltered);
                _result.isFiltered = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnalysisComplete);
                _result.isAnalysisComplete = _tmp_1 != 0;
                // Read with getLong to match the bindLong used when writing, so the full 64-bit
                // value comes back.
                _result.analysisTimeStamp = _cursor.getLong(_cursorIndexOfAnalysisTimeStamp);
                _result.engineVersion = _cursor.getInt(_cursorIndexOfEngineVersion);
                _result.filterConfigCheckSum = _cursor.getString(_cursorIndexOfFilterConfigCheckSum);
                _result.compConfigCheckSum = _cursor.getString(_cursorIndexOfCompConfigCheckSum);
                _result.dofCompResultInFoldState = _cursor.getString(_cursorIndexOfDofCompResultInFoldState);
                _result.dofCompLabelInFoldState = _cursor.getString(_cursorIndexOfDofCompLabelInFoldState);
                _result.dofCompClipVtrInFoldState = _cursor.getString(_cursorIndexOfDofCompClipVtrInFoldState);
                _result.dofCompResultInUnFoldState = _cursor.getString(_cursorIndexOfDofCompResultInUnFoldState);
                _result.dofCompLabelInUnFoldState = _cursor.getString(_cursorIndexOfDofCompLabelInUnFoldState);
                _result.dofCompClipVtrInUnFoldState = _cursor.getString(_cursorIndexOfDofCompClipVtrInUnFoldState);
                _result.nDofCompResultInFoldState = _cursor.getString(_cursorIndexOfNDofCompResultInFoldState);
                _result.nDofCompLabelInFoldState = _cursor.getString(_cursorIndexOfNDofCompLabelInFoldState);
                _result.nDofCompClipVtrInFoldState = _cursor.getString(_cursorIndexOfNDofCompClipVtrInFoldState);
                _result.nDofCompResultInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompResultInUnFoldState);
                _result.nDofCompLabelInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompLabelInUnFoldState);
                _result.nDofCompClipVtrInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompClipVtrInUnFoldState);
                _result.reserve1 = _cursor.getString(_cursorIndexOfReserve1);
                _result.reserve2 = _cursor.getString(_cursorIndexOfReserve2);
                _result.reserve3 = _cursor.getString(_cursorIndexOfReserve3);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query object to the pool on every path, including
            // when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<WallpaperTableData> queryNeedAnalyzedData(final String filterConfigCheckSum,
            final String compConfigCheckSum, final int engineVersion) {
        // Each row that matches at least one clause below is selected: a checksum differs from the
        // current one, analysis is incomplete, or a nonzero engineVersion is below the given
        // version. A NULL filterConfigCheckSum or a NULL compConfigCheckSum also selects a row.
        // At most 500 rows come back per call, so callers draining the
        // backlog have to call again until the list is empty.
        final String _sql = "SELECT * FROM WallPaper WHERE filterConfigCheckSum IS NULL OR compConfigCheckSum IS NULL "
                + " OR filterConfigCheckSum != ? OR compConfigCheckSum != ? "
                + " OR (isAnalysisComplete == 0) "
                + " OR (engineVersion != 0 AND engineVersion < ?) LIMIT 500";
        // Three placeholders: the two checksums followed by the engine version, in the order they
        // appear in the SQL text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // When a checksum argument is null, NULL is bound and filterConfigCheckSum != NULL is
        // never true, so that clause selects nothing. Rows can still match through the other
        // clauses; for example, a row with isAnalysisComplete 0 is selected regardless.
        if (filterConfigCheckSum == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filterConfigCheckSum);
        }
        _argIndex = 2;
        if (compConfigCheckSum == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, compConfigCheckSum);
        }
        _argIndex = 3;
        // Worked example with engineVersion 5: a stored 3 satisfies the clause, while a stored 5
        // or 0 does not, so rows carrying 0 are picked only through their checksums or completion
        // flag.
        _statement.bindLong(_argIndex, engineVersion);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "mLibraryId");
            final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfClarity = CursorUtil.getColumnIndexOrThrow(_cursor, "clarity");
            final int _cursorIndexOfAestheticScore = CursorUtil.getColumnIndexOrThrow(_cursor, "aestheticScore");
            final int _cursorIndexOfCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIds");
            final int _cursorIndexOfSubLabelIds = CursorUtil.getColumnIndexOrThrow(_cursor, "subLabelIds");
            final int _cursorIndexOfTransformation = CursorUtil.getColumnIndexOrThrow(_cursor, "transformation");
            final int _cursorIndexOfIsFiltered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFiltered");
            final int _cursorIndexOfIsAnalysisComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnalysisComplete");
            final int _cursorIndexOfAnalysisTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTimeStamp");
            final int _cursorIndexOfEngineVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "engineVersion");
            final int _cursorIndexOfFilterConfigCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "filterConfigCheckSum");
            final int _cursorIndexOfCompConfigCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "compConfigCheckSum");
            final int _cursorIndexOfDofCompResultInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompResultInFoldState");
            final int _cursorIndexOfDofCompLabelInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompLabelInFoldState");
            final int _cursorIndexOfDofCompClipVtrInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompClipVtrInFoldState");
            final int _cursorIndexOfDofCompResultInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompResultInUnFoldState");
            final int _cursorIndexOfDofCompLabelInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompLabelInUnFoldState");
            final int _cursorIndexOfDofCompClipVtrInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompClipVtrInUnFoldState");
            final int _cursorIndexOfNDofCompResultInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompResultInFoldState");
            final int _cursorIndexOfNDofCompLabelInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompLabelInFoldState");
            final int _cursorIndexOfNDofCompClipVtrInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompClipVtrInFoldState");
            final int _cursorIndexOfNDofCompResultInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompResultInUnFoldState");
            final int _cursorIndexOfNDofCompLabelInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompLabelInUnFoldState");
            final int _cursorIndexOfNDofCompClipVtrInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompClipVtrInUnFoldState");
            final int _cursorIndexOfReserve1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve1");
            final int _cursorIndexOfReserve2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve2");
            final int _cursorIndexOfReserve3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve3");
            // The list is presized to the cursor's row count, which is at most 500 because of the
            // LIMIT.
            final List<WallpaperTableData> _result = new ArrayList<WallpaperTableData>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row exactly once;
            // no rows yield an empty list, never null.
            while (_cursor.moveToNext()) {
                final WallpaperTableData _item;
                _item = new WallpaperTableData();
                _item.mLibraryId = _cursor.getInt(_cursorIndexOfMLibraryId);
                _item.localId = _cursor.getString(_cursorIndexOfLocalId);
                _item.hash = _cursor.getString(_cursorIndexOfHash);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.width = _cursor.getInt(_cursorIndexOfWidth);
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.clarity = _cursor.getFloat(_cursorIndexOfClarity);
                _item.aestheticScore = _cursor.getFloat(_cursorIndexOfAestheticScore);
                _item.categoryIds = _cursor.getString(_cursorIndexOfCategoryIds);
                _item.subLabelIds = _cursor.getString(_cursorIndexOfSubLabelIds);
                _item.transformation = _cursor.getInt(_cursorIndexOfTransformation);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFiltered);
                _item.isFiltered = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnalysisComplete);
                _item.isAnalysisComplete = _tmp_1 != 0;
                _item.analysisTimeStamp = _cursor.getLong(_cursorIndexOfAnalysisTimeStamp);
                _item.engineVersion = _cursor.getInt(_cursorIndexOfEngineVersion);
                _item.filterConfigCheckSum = _cursor.getString(_cursorIndexOfFilterConfigCheckSum);
                _item.compConfigCheckSum = _cursor.getString(_cursorIndexOfCompConfigCheckSum);
                _item.dofCompResultInFoldState = _cursor.getString(_cursorIndexOfDofCompResultInFoldState);
                _item.dofCompLabelInFoldState = _cursor.getString(_cursorIndexOfDofCompLabelInFoldState);
                _item.dofCompClipVtrInFoldState = _cursor.getString(_cursorIndexOfDofCompClipVtrInFoldState);
                _item.dofCompResultInUnFoldState = _cursor.getString(_cursorIndexOfDofCompResultInUnFoldState);
                _item.dofCompLabelInUnFoldState = _cursor.getString(_cursorIndexOfDofCompLabelInUnFoldState);
                _item.dofCompClipVtrInUnFoldState = _cursor.getString(_cursorIndexOfDofCompClipVtrInUnFoldState);
                _item.nDofCompResultInFoldState = _cursor.getString(_cursorIndexOfNDofCompResultInFoldState);
                _item.nDofCompLabelInFoldState = _cursor.getString(_cursorIndexOfNDofCompLabelInFoldState);
                _item.nDofCompClipVtrInFoldState = _cursor.getString(_cursorIndexOfNDofCompClipVtrInFoldState);
                _item.nDofCompResultInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompResultInUnFoldState);
                _item.nDofCompLabelInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompLabelInUnFoldState);
                _item.nDofCompClipVtrInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompClipVtrInUnFoldState);
                _item.reserve1 = _cursor.getString(_cursorIndexOfReserve1);
                _item.reserve2 = _cursor.getString(_cursorIndexOfReserve2);
                _item.reserve3 = _cursor.getString(_cursorIndexOfReserve3);
                // Each row becomes a separate new object, so changing one returned item does not
                // affect others or the stored row until it is written back.
                _result.add(_item);
            }
            // Row order is whatever SQLite returns, because the SQL has no ORDER BY.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows with almost the same test as queryNeedAnalyzedData, but the two differ. The
     * incomplete-analysis clause here also requires isFiltered 0, and there is no LIMIT, so the
     * count can exceed 500.
     */
    @Override
    public int queryNeedAnalyzedDataNum(final String filterConfigCheckSum, final String compConfigCheckSum,
            final int engineVersion) {
        // Worked example with arguments "A", "B", 5: a row holding "A", "B", isFiltered 1,
        // isAnalysisComplete 0 and engineVersion 5 is returned by queryNeedAnalyzedData. This
        // count does not include it, because isFiltered is not 0 and 5 < 5 is false.
        final String _sql = "SELECT COUNT(*) FROM WallPaper WHERE filterConfigCheckSum IS NULL OR compConfigCheckSum IS NULL "
                + " OR filterConfigCheckSum != ? OR compConfigCheckSum != ? "
                + " OR (isFiltered == 0 AND isAnalysisComplete == 0) "
                + " OR (engineVersion != 0 AND engineVersion < ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (filterConfigCheckSum == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filterConfigCheckSum);
        }
        _argIndex = 2;
        if (compConfigCheckSum == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, compConfigCheckSum);
        }
        _argIndex = 3;
        // The engine version goes to the third placeholder, matching its position in the SQL text;
        // null checksum arguments behave as in queryNeedAnalyzedData.
        _statement.bindLong(_argIndex, engineVersion);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always yields exactly one row, so the else branch producing 0 is only a
            // fallback when the cursor has no row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads every row of the table into memory at once, with no filter or limit; the cost grows
     * with table size.
     */
    @Override
    public List<WallpaperTableData> getAll() {
        final String _sql = "SELECT * FROM WallPaper";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "mLibraryId");
            final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfClarity = CursorUtil.getColumnIndexOrThrow(_cursor, "clarity");
            final int _cursorIndexOfAestheticScore = CursorUtil.getColumnIndexOrThrow(_cursor, "aestheticScore");
            final int _cursorIndexOfCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIds");
            final int _cursorIndexOfSubLabelIds = CursorUtil.getColumnIndexOrThrow(_cursor, "subLabelIds");
            final int _cursorIndexOfTransformation = CursorUtil.getColumnIndexOrThrow(_cursor, "transformation");
            final int _cursorIndexOfIsFiltered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFiltered");
            final int _cursorIndexOfIsAnalysisComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnalysisComplete");
            final int _cursorIndexOfAnalysisTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTimeStamp");
            final int _cursorIndexOfEngineVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "engineVersion");
            final int _cursorIndexOfFilterConfigCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "filterConfigCheckSum");
            final int _cursorIndexOfCompConfigCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "compConfigCheckSum");
            final int _cursorIndexOfDofCompResultInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompResultInFoldState");
            final int _cursorIndexOfDofCompLabelInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompLabelInFoldState");
            final int _cursorIndexOfDofCompClipVtrInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompClipVtrInFoldState");
            final int _cursorIndexOfDofCompResultInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompResultInUnFoldState");
            final int _cursorIndexOfDofCompLabelInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompLabelInUnFoldState");
            final int _cursorIndexOfDofCompClipVtrInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompClipVtrInUnFoldState");
            final int _cursorIndexOfNDofCompResultInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompResultInFoldState");
            final int _cursorIndexOfNDofCompLabelInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompLabelInFoldState");
            final int _cursorIndexOfNDofCompClipVtrInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompClipVtrInFoldState");
            final int _cursorIndexOfNDofCompResultInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompResultInUnFoldState");
            final int _cursorIndexOfNDofCompLabelInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompLabelInUnFoldState");
            final int _cursorIndexOfNDofCompClipVtrInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompClipVtrInUnFoldState");
            final int _cursorIndexOfReserve1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve1");
            final int _cursorIndexOfReserve2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve2");
            final int _cursorIndexOfReserve3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve3");
            // Presized to the full row count; an empty table gives an empty list.
            final List<WallpaperTableData> _result = new ArrayList<WallpaperTableData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WallpaperTableData _item;
                _item = new WallpaperTableData();
                _item.mLibraryId = _cursor.getInt(_cursorIndexOfMLibraryId);
                _item.localId = _cursor.getString(_cursorIndexOfLocalId);
                _item.hash = _cursor.getString(_cursorIndexOfHash);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.width = _cursor.getInt(_cursorIndexOfWidth);
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.clarity = _cursor.getFloat(_cursorIndexOfClarity);
                _item.aestheticScore = _cursor.getFloat(_cursorIndexOfAestheticScore);
                _item.categoryIds = _cursor.getString(_cursorIndexOfCategoryIds);
                _item.subLabelIds = _cursor.getString(_cursorIndexOfSubLabelIds);
                _item.transformation = _cursor.getInt(_cursorIndexOfTransformation);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFiltered);
                _item.isFiltered = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnalysisComplete);
                _item.isAnalysisComplete = _tmp_1 != 0;
                _item.analysisTimeStamp = _cursor.getLong(_cursorIndexOfAnalysisTimeStamp);
                _item.engineVersion = _cursor.getInt(_cursorIndexOfEngineVersion);
                _item.filterConfigCheckSum = _cursor.getString(_cursorIndexOfFilterConfigCheckSum);
                _item.compConfigCheckSum = _cursor.getString(_cursorIndexOfCompConfigCheckSum);
                _item.dofCompResultInFoldState = _cursor.getString(_cursorIndexOfDofCompResultInFoldState);
                _item.dofCompLabelInFoldState = _cursor.getString(_cursorIndexOfDofCompLabelInFoldState);
                _item.dofCompClipVtrInFoldState = _cursor.getString(_cursorIndexOfDofCompClipVtrInFoldState);
                _item.dofCompResultInUnFoldState = _cursor.getString(_cursorIndexOfDofCompResultInUnFoldState);
                _item.dofCompLabelInUnFoldState = _cursor.getString(_cursorIndexOfDofCompLabelInUnFoldState);
                _item.dofCompClipVtrInUnFoldState = _cursor.getString(_cursorIndexOfDofCompClipVtrInUnFoldState);
                _item.nDofCompResultInFoldState = _cursor.getString(_cursorIndexOfNDofCompResultInFoldState);
                _item.nDofCompLabelInFoldState = _cursor.getString(_cursorIndexOfNDofCompLabelInFoldState);
                _item.nDofCompClipVtrInFoldState = _cursor.getString(_cursorIndexOfNDofCompClipVtrInFoldState);
                _item.nDofCompResultInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompResultInUnFoldState);
                _item.nDofCompLabelInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompLabelInUnFoldState);
                _item.nDofCompClipVtrInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompClipVtrInUnFoldState);
                _item.reserve1 = _cursor.getString(_cursorIndexOfReserve1);
                _item.reserve2 = _cursor.getString(_cursorIndexOfReserve2);
                _item.reserve3 = _cursor.getString(_cursorIndexOfReserve3);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts all rows regardless of any flag or checksum; the result is read from column 0 of the
     * single COUNT row.
     */
    @Override
    public int queryTotalDataNum() {
        final String _sql = "SELECT COUNT(*) FROM WallPaper";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns up to limitNum rows that have both checksums set, are not filtered and have
     * completed analysis. The checksums are only tested for presence and are not compared with any
     * current value.
     */
    @Override
    public List<WallpaperTableData> queryCandidateList(final int limitNum) {
        // isFiltered = 0 and isAnalysisComplete = 1 match the 0/1 encoding written by the insert
        // adapter. A completed row with isFiltered 1 is never a candidate.
        final String _sql = "SELECT * FROM WallPaper WHERE filterConfigCheckSum IS NOT NULL"
                + " AND compConfigCheckSum IS NOT NULL "
                + " AND isFiltered = 0"
                + " AND isAnalysisComplete = 1 LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // limitNum fills the LIMIT placeholder. In SQLite a limit of 0 returns no rows and a
        // negative limit returns every matching row.
        _statement.bindLong(_argIndex, limitNum);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "mLibraryId");
            final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfClarity = CursorUtil.getColumnIndexOrThrow(_cursor, "clarity");
            final int _cursorIndexOfAestheticScore = CursorUtil.getColumnIndexOrThrow(_cursor, "aestheticScore");
            final int _cursorIndexOfCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIds");
            final int _cursorIndexOfSubLabelIds = CursorUtil.getColumnIndexOrThrow(_cursor, "subLabelIds");
            final int _cursorIndexOfTransformation = CursorUtil.getColumnIndexOrThrow(_cursor, "transformation");
            final int _cursorIndexOfIsFiltered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFiltered");
            final int _cursorIndexOfIsAnalysisComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnalysisComplete");
            final int _cursorIndexOfAnalysisTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTimeStamp");
            final int _cursorIndexOfEngineVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "engineVersion");
            final int _cursorIndexOfFilterConfigCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "filterConfigCheckSum");
            final int _cursorIndexOfCompConfigCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "compConfigCheckSum");
            final int _cursorIndexOfDofCompResultInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompResultInFoldState");
            final int _cursorIndexOfDofCompLabelInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompLabelInFoldState");
            final int _cursorIndexOfDofCompClipVtrInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompClipVtrInFoldState");
            final int _cursorIndexOfDofCompResultInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompResultInUnFoldState");
            final int _cursorIndexOfDofCompLabelInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompLabelInUnFoldState");
            final int _cursorIndexOfDofCompClipVtrInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "dofCompClipVtrInUnFoldState");
            final int _cursorIndexOfNDofCompResultInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompResultInFoldState");
            final int _cursorIndexOfNDofCompLabelInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompLabelInFoldState");
            final int _cursorIndexOfNDofCompClipVtrInFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompClipVtrInFoldState");
            final int _cursorIndexOfNDofCompResultInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompResultInUnFoldState");
            final int _cursorIndexOfNDofCompLabelInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompLabelInUnFoldState");
            final int _cursorIndexOfNDofCompClipVtrInUnFoldState = CursorUtil.getColumnIndexOrThrow(_cursor, "nDofCompClipVtrInUnFoldState");
            final int _cursorIndexOfReserve1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve1");
            final int _cursorIndexOfReserve2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve2");
            final int _cursorIndexOfReserve3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve3");
            // Presized to the cursor's row count, which the LIMIT caps at limitNum when that is
            // not negative.
            final List<WallpaperTableData> _result = new ArrayList<WallpaperTableData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WallpaperTableData _item;
                _item = new WallpaperTableData();
                _item.mLibraryId = _cursor.getInt(_cursorIndexOfMLibraryId);
                _item.localId = _cursor.getString(_cursorIndexOfLocalId);
                _item.hash = _cursor.getString(_cursorIndexOfHash);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.width = _cursor.getInt(_cursorIndexOfWidth);
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.clarity = _cursor.getFloat(_cursorIndexOfClarity);
                _item.aestheticScore = _cursor.getFloat(_cursorIndexOfAestheticScore);
                _item.categoryIds = _cursor.getString(_cursorIndexOfCategoryIds);
                _item.subLabelIds = _cursor.getString(_cursorIndexOfSubLabelIds);
                _item.transformation = _cursor.getInt(_cursorIndexOfTransformation);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFiltered);
                _item.isFiltered = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnalysisComplete);
                _item.isAnalysisComplete = _tmp_1 != 0;
                _item.analysisTimeStamp = _cursor.getLong(_cursorIndexOfAnalysisTimeStamp);
                _item.engineVersion = _cursor.getInt(_cursorIndexOfEngineVersion);
                _item.filterConfigCheckSum = _cursor.getString(_cursorIndexOfFilterConfigCheckSum);
                _item.compConfigCheckSum = _cursor.getString(_cursorIndexOfCompConfigCheckSum);
                _item.dofCompResultInFoldState = _cursor.getString(_cursorIndexOfDofCompResultInFoldState);
                _item.dofCompLabelInFoldState = _cursor.getString(_cursorIndexOfDofCompLabelInFoldState);
                _item.dofCompClipVtrInFoldState = _cursor.getString(_cursorIndexOfDofCompClipVtrInFoldState);
                _item.dofCompResultInUnFoldState = _cursor.getString(_cursorIndexOfDofCompResultInUnFoldState);
                _item.dofCompLabelInUnFoldState = _cursor.getString(_cursorIndexOfDofCompLabelInUnFoldState);
                _item.dofCompClipVtrInUnFoldState = _cursor.getString(_cursorIndexOfDofCompClipVtrInUnFoldState);
                _item.nDofCompResultInFoldState = _cursor.getString(_cursorIndexOfNDofCompResultInFoldState);
                _item.nDofCompLabelInFoldState = _cursor.getString(_cursorIndexOfNDofCompLabelInFoldState);
                _item.nDofCompClipVtrInFoldState = _cursor.getString(_cursorIndexOfNDofCompClipVtrInFoldState);
                _item.nDofCompResultInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompResultInUnFoldState);
                _item.nDofCompLabelInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompLabelInUnFoldState);
                _item.nDofCompClipVtrInUnFoldState = _cursor.getString(_cursorIndexOfNDofCompClipVtrInUnFoldState);
                _item.reserve1 = _cursor.getString(_cursorIndexOfReserve1);
                _item.reserve2 = _cursor.getString(_cursorIndexOfReserve2);
                _item.reserve3 = _cursor.getString(_cursorIndexOfReserve3);
                _result.add(_item);
            }
            // Row order is whatever SQLite returns, because there is no ORDER BY, so which rows
            // fall inside the limit is not fixed.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
