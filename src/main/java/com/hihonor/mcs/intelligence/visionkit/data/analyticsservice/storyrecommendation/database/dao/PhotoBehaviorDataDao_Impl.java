/*
 * Reads and writes rows of the PhotoBehaviorData table through a RoomDatabase. The constructor
 * builds four reusable statement holders: an insert-or-replace adapter that binds eleven columns,
 * an entity delete adapter keyed on hash, and two shared DELETE statements. Each write method
 * first asserts it is not inside a suspending transaction, runs its statement inside a transaction
 * and ends that transaction in a finally block. Shared statements are acquired before that work
 * and released after the transaction ends. queryPhotoBehavior binds a hash, maps the first
 * matching row into a new entity and returns null when nothing matches.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb;

import java.util.List;

/**
 * 照片行为数据 DAO 实现类
 */
public final class PhotoBehaviorDataDao_Impl implements PhotoBehaviorDataDao {
    /** 数据库实例 */
    private final RoomDatabase __db;

    /** 照片行为数据插入适配器 */
    private final EntityInsertionAdapter<PhotoBehaviorDataDb> __insertionAdapterOfPhotoBehaviorDataDb;

    /** 照片行为数据删除/更新适配器 */
    private final EntityDeletionOrUpdateAdapter<PhotoBehaviorDataDb> __deletionAdapterOfPhotoBehaviorDataDb;

    /** 删除指定哈希值照片行为数据的 SQL 语句 */
    private final SharedSQLiteStatement __preparedStmtOfDeletePhotoBehaviorDataByHash;

    /** 删除所有照片行为数据的 SQL 语句 */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * 构造函数
     *
     * @param __db 数据库实例
     */
    public PhotoBehaviorDataDao_Impl(RoomDatabase __db) {
        // Every adapter and shared statement below is built on this same database, so they all
        // take part in whatever transaction a method opens on it.
        this.__db = __db;
        this.__insertionAdapterOfPhotoBehaviorDataDb = new EntityInsertionAdapter<PhotoBehaviorDataDb>(
                __db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts on a unique or primary key replaces the
                // stored row instead of failing. The placeholder order must match bind indexes 1
                // to 11 below.
                return "INSERT OR REPLACE INTO `PhotoBehaviorData` (`localId`,`hash`,`path`,`edit`,`share`,`expo`,`expoEffective`,`enlarge`,`lastExpo`,`isFav`,`beautyScore`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PhotoBehaviorDataDb value) {
                // Nullable string fields are bound as SQL NULL when absent, so a null localId,
                // hash or path is stored as NULL.
                if (value.localId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.localId);
                }
                if (value.hash == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.hash);
                }
                if (value.path == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.path);
                }
                // These fields are primitives, so each is bound with bindLong and needs no null
                // check.
                stmt.bindLong(4, value.edit);
                stmt.bindLong(5, value.share);
                stmt.bindLong(6, value.expo);
                stmt.bindLong(7, value.expoEffective);
                stmt.bindLong(8, value.enlarge);
                stmt.bindLong(9, value.lastExpo);
                // SQLite has no boolean type, so isFav is stored as 1 or 0. queryPhotoBehavior
                // reads any nonzero value back as true.
                final int _tmp = value.isFav ? 1 : 0;
                stmt.bindLong(10, _tmp);
                // The float beautyScore is widened to double for binding, and queryPhotoBehavior
                // reads it back with getFloat.
                stmt.bindDouble(11, value.beautyScore);
            }
        };
        this.__deletionAdapterOfPhotoBehaviorDataDb = new EntityDeletionOrUpdateAdapter<PhotoBehaviorDataDb>(
                __db) {
            @Override
            public String createQuery() {
                // Rows are matched on hash alone, so the entity's other fields play no part in the
                // delete. A null hash binds NULL, and since `hash = NULL` is never true in SQL, no
                // row is deleted.
                return "DELETE FROM `PhotoBehaviorData` WHERE `hash` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PhotoBehaviorDataDb value) {
                if (value.hash == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hash);
                }
            }
        };
        // A SharedSQLiteStatement hands out one compiled statement for reuse, so every acquire
        // must be paired with a release.
        this.__preparedStmtOfDeletePhotoBehaviorDataByHash = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM PhotoBehaviorData WHERE hash = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM PhotoBehaviorData";
                return _query;
            }
        };
    }

    /**
     * 插入照片行为数据列表
     *
     * @param photoBehaviorDataList 照片行为数据列表
     */
    @Override
    public void insertPhotoBehaviorDataList(final List<PhotoBehaviorDataDb> photoBehaviorDataList) {
        // Checks Room's rule against running this blocking call from inside a suspending
        // transaction, before any work starts.
        __db.assertNotSuspendingTransaction();
        // The whole list is written in one transaction, so either every row is stored or none is.
        // endTransaction without setTransactionSuccessful rolls the transaction back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPhotoBehaviorDataDb.insert(photoBehaviorDataList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * 删除照片行为数据列表
     *
     * @param photoBehaviorData 照片行为数据列表
     */
    @Override
    public void deletePhotoBehaviorDataList(final List<PhotoBehaviorDataDb> photoBehaviorData) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the hash delete once per element. For example, a list of three
            // entities runs three deletes, all committed together.
            __deletionAdapterOfPhotoBehaviorDataDb.handleMultiple(photoBehaviorData);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * 根据哈希值删除照片行为数据
     *
     * @param hash 照片哈希值
     */
    @Override
    public void deletePhotoBehaviorDataByHash(final String hash) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhotoBehaviorDataByHash.acquire();
        int _argIndex = 1;
        // A null hash binds NULL, which matches no rows, so the call deletes nothing.
        if (hash == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hash);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released only after the transaction has ended, so the next caller
            // gets a statement that is no longer in use.
            __preparedStmtOfDeletePhotoBehaviorDataByHash.release(_stmt);
        }
    }

    /**
     * 删除所有照片行为数据
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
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

    /**
     * 查询指定哈希值的照片行为数据
     *
     * @param hash 照片哈希值
     * @return 查询到的照片行为数据
     */
    @Override
    public PhotoBehaviorDataDb queryPhotoBehavior(final String hash) {
        final String _sql = "SELECT * FROM PhotoBehaviorData WHERE hash = ?";
        // Takes a pooled query sized for one bound argument, which must be handed back with
        // release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (hash == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hash);
        }
        __db.assertNotSuspendingTransaction();
        // The two extra arguments ask for no cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is looked up before any row is read, so a missing column throws
            // even when the table has no matching row.
            final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "edit");
            final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
            final int _cursorIndexOfExpo = CursorUtil.getColumnIndexOrThrow(_cursor, "expo");
            final int _cursorIndexOfExpoEffective = CursorUtil.getColumnIndexOrThrow(_cursor, "expoEffective");
            final int _cursorIndexOfEnlarge = CursorUtil.getColumnIndexOrThrow(_cursor, "enlarge");
            final int _cursorIndexOfLastExpo = CursorUtil.getColumnIndexOrThrow(_cursor, "lastExpo");
            final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "isFav");
            final int _cursorIndexOfBeautyScore = CursorUtil.getColumnIndexOrThrow(_cursor, "beautyScore");
            final PhotoBehaviorDataDb _result;
            // Only the first row is mapped. Any further rows with the same hash are ignored, and
            // an empty result yields null.
            if (_cursor.moveToFirst()) {
                _result = new PhotoBehaviorDataDb();
                _result.localId = _cursor.getString(_cursorIndexOfLocalId);
                _result.hash = _cursor.getString(_cursorIndexOfHash);
                _result.path = _cursor.getString(_cursorIndexOfPath);
                _result.edit = _cursor.getInt(_cursorIndexOfEdit);
                _result.share = _cursor.getInt(_cursorIndexOfShare);
                _result.expo = _cursor.getInt(_cursorIndexOfExpo);
                _result.expoEffective = _cursor.getInt(_cursorIndexOfExpoEffective);
                _result.enlarge = _cursor.getInt(_cursorIndexOfEnlarge);
                // lastExpo is the one field read as a long. The other counters are read as ints.
                _result.lastExpo = _cursor.getLong(_cursorIndexOfLastExpo);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFav);
                _result.isFav = _tmp != 0;
                _result.beautyScore = _cursor.getFloat(_cursorIndexOfBeautyScore);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally returns both even when
            // mapping a column throws.
            _cursor.close();
            _statement.release();
        }
    }
}
