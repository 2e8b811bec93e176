/*
 * Implements the CvStatusDao operations on Room's cv_status table, where each row holds a hash,
 * OCR, label, face-feature and face-clustering status codes, and a probability. The constructor
 * prepares reusable statement adapters bound to the database. Each write method runs its adapter
 * or shared statement inside a transaction, marks it successful and ends it in finally, so an
 * exception rolls the change back. Read methods acquire a RoomSQLiteQuery, run it through DBUtil,
 * map cursor columns into CvStatus objects or strings, and close the cursor and release the query
 * in finally. Every method first asserts that it is not inside a suspending transaction.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.searchservice.server.internal.contentservice.database.po.CvStatus;

import java.util.ArrayList;
import java.util.List;

public final class CvStatusDao_Impl implements CvStatusDao {
    /**
     * Database that owns the transactions and compiled statements used by every method here.
     */
    private final RoomDatabase __db;
    /**
     * Binds all six columns in insert order: hash (NULL when absent), the four status ints as
     * longs, and prob as a double.
     */
    private final EntityInsertionAdapter<CvStatus> __insertionAdapterOfCvStatus;
    private final EntityDeletionOrUpdateAdapter<CvStatus> __deletionAdapterOfCvStatus;
    private final EntityDeletionOrUpdateAdapter<CvStatus> __updateAdapterOfCvStatus;
    private final SharedSQLiteStatement __preparedStmtOfUpdateOcrStatus;
    private final SharedSQLiteStatement __preparedStmtOfUpdateLabelStatus;

    public CvStatusDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCvStatus = new EntityInsertionAdapter<CvStatus>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, CvStatus value) {
                if (value.hash == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hash);
                }
                stmt.bindLong(2, value.ocrStatus);
                stmt.bindDouble(3, value.prob);
                stmt.bindLong(4, value.labelStatus);
                stmt.bindLong(5, value.faceFeaturesStatus);
                stmt.bindLong(6, value.faceClusteringStatus);
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts with an existing key is replaced instead
                // of raising an error, so re-inserting a known entry overwrites its statuses.
                return "INSERT OR REPLACE INTO `cv_status` (`hash`,`ocr_status`,`prob`,`label_status`,`faceFeatures_status`,`faceClustering_status`) VALUES (?,?,?,?,?,?)";
            }
        };
        // Deletes by hash only; the other fields of the passed object are ignored.
        this.__deletionAdapterOfCvStatus = new EntityDeletionOrUpdateAdapter<CvStatus>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, CvStatus value) {
                if (value.hash == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hash);
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `cv_status` WHERE `hash` = ?";
            }
        };
        // Binds hash twice, at position 1 as the new value and at position 7 for the WHERE clause,
        // so the row keeps its hash while every other column is overwritten. A null hash binds
        // NULL in WHERE, which matches no row.
        this.__updateAdapterOfCvStatus = new EntityDeletionOrUpdateAdapter<CvStatus>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, CvStatus value) {
                if (value.hash == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hash);
                }
                stmt.bindLong(2, value.ocrStatus);
                stmt.bindDouble(3, value.prob);
                stmt.bindLong(4, value.labelStatus);
                stmt.bindLong(5, value.faceFeaturesStatus);
                stmt.bindLong(6, value.faceClusteringStatus);
                if (value.hash == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.hash);
                }
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a failed constraint stops this statement and undoes its change,
                // and the failure surfaces as an exception.
                return "UPDATE OR ABORT `cv_status` SET `hash` = ?,`ocr_status` = ?,`prob` = ?,`label_status` = ?,`faceFeatures_status` = ?,`faceClustering_status` = ? WHERE `hash` = ?";
            }
        };
        // Each shared statement is compiled once and reused, which is why the update methods
        // acquire it and release it after use.
        this.__preparedStmtOfUpdateOcrStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update cv_status set ocr_status = ? where hash = ?";
            }
        };
        this.__preparedStmtOfUpdateLabelStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update cv_status set label_status = ? where hash = ?";
            }
        };
    }

    /**
     * Single insert from SearchDao; it follows the same path as insertCvStatus.
     */
    @Override
    public void insert(final CvStatus item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCvStatus.insert(item);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the row id of each item in list order; for example, three items give three ids.
     */
    @Override
    public List<Long> insert(final List<CvStatus> items) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            List<Long> list = this.__insertionAdapterOfCvStatus.insertAndReturnIdsList(items);
            this.__db.setTransactionSuccessful();
            return list;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertCvStatus(final CvStatus cvStatus) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCvStatus.insert(cvStatus);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * All items go into one transaction, so a failure partway through leaves none of them
     * inserted.
     */
    @Override
    public void insertCvStatusAll(final List<CvStatus> cvStatuses) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCvStatus.insert(cvStatuses);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Same as delete, except that the affected-row count is discarded.
     */
    @Override
    public void deleteItem(final CvStatus item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfCvStatus.handle(item);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(final CvStatus cvStatus) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows matched by hash: 1 when the row existed, 0
            // otherwise.
            int delCount = 0 + this.__deletionAdapterOfCvStatus.handle(cvStatus);
            this.__db.setTransactionSuccessful();
            return delCount;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteAll(final List<CvStatus> cvStatuses) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Sums the per-item counts; for two existing hashes and one unknown hash, the result
            // is 2.
            int delCount = 0 + this.__deletionAdapterOfCvStatus.handleMultiple(cvStatuses);
            this.__db.setTransactionSuccessful();
            return delCount;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateItem(final CvStatus item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfCvStatus.handle(item);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(final CvStatus cvStatus) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Number of rows updated, which is 0 when no row has this hash.
            int total = 0 + this.__updateAdapterOfCvStatus.handle(cvStatus);
            this.__db.setTransactionSuccessful();
            return total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateOcrStatus(final int status, final String hash) {
        this.__db.assertNotSuspendingTransaction();
        // The borrowed statement is bound before the transaction starts and released in finally
        // after the transaction ends, so later calls can reuse it.
        SupportSQLiteStatement stmt = this.__preparedStmtOfUpdateOcrStatus.acquire();
        stmt.bindLong(1, status);
        if (hash == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, hash);
        }
        this.__db.beginTransaction();
        try {
            // Number of rows whose ocr_status changed; this is 0 when the hash is unknown or null,
            // because hash = NULL never matches.
            int _result = stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateOcrStatus.release(stmt);
        }
    }

    /**
     * Same flow as updateOcrStatus, but it writes label_status.
     */
    @Override
    public int updateLabelStatus(final int status, final String hash) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfUpdateLabelStatus.acquire();
        stmt.bindLong(1, status);
        if (hash == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, hash);
        }
        this.__db.beginTransaction();
        try {
            int _result = stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateLabelStatus.release(stmt);
        }
    }

    @Override
    public List<CvStatus> getAll() {
        CvStatus _item;
        // Takes no bind arguments and selects every column under an explicit alias, so the name
        // lookups below resolve.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `cv_status`.`hash` AS `hash`, `cv_status`.`ocr_status` AS `ocr_status`, `cv_status`.`prob` AS `prob`, `cv_status`.`label_status` AS `label_status`, `cv_status`.`faceFeatures_status` AS `faceFeatures_status`, `cv_status`.`faceClustering_status` AS `faceClustering_status` FROM cv_status", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indexes are resolved once, outside the loop; a missing column throws instead
            // of reading the wrong data.
            int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            int _cursorIndexOfOcrStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_status");
            int _cursorIndexOfProb = CursorUtil.getColumnIndexOrThrow(_cursor, "prob");
            int _cursorIndexOfLabelStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "label_status");
            int _cursorIndexOfFaceFeaturesStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatures_status");
            int _cursorIndexOfFaceClusteringStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "faceClustering_status");
            // The row count only sets the starting capacity; an empty table returns an empty list,
            // not null.
            List<CvStatus> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // A new object for each row, so list entries never share state.
                _item = new CvStatus();
                _item.hash = _cursor.getString(_cursorIndexOfHash);
                _item.ocrStatus = _cursor.getInt(_cursorIndexOfOcrStatus);
                _item.prob = _cursor.getDouble(_cursorIndexOfProb);
                _item.labelStatus = _cursor.getInt(_cursorIndexOfLabelStatus);
                _item.faceFeaturesStatus = _cursor.getInt(_cursorIndexOfFaceFeaturesStatus);
                _item.faceClusteringStatus = _cursor.getInt(_cursorIndexOfFaceClusteringStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> queryHashListByStatus(final int status) {
        // Only hash is selected, so it is read from column 0; the rows returned are those whose
        // ocr_status equals the argument.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT hash FROM cv_status WHERE ocr_status  = ?", 1);
        _statement.bindLong(1, status);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            List<String> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> queryHashListForIncompleteLabel(final int status) {
        // Returns the hashes whose label_status equals the given value exactly.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT hash FROM cv_status WHERE label_status  = ?", 1);
        _statement.bindLong(1, status);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            List<String> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CvStatus queryByHash(final String hash) {
        CvStatus _result;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `cv_status`.`hash` AS `hash`, `cv_status`.`ocr_status` AS `ocr_status`, `cv_status`.`prob` AS `prob`, `cv_status`.`label_status` AS `label_status`, `cv_status`.`faceFeatures_status` AS `faceFeatures_status`, `cv_status`.`faceClustering_status` AS `faceClustering_status` FROM cv_status WHERE hash  = ?", 1);
        // A null hash binds NULL, and hash = NULL is never true in SQL, so the method then returns
        // null.
        if (hash == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, hash);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            int _cursorIndexOfOcrStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_status");
            int _cursorIndexOfProb = CursorUtil.getColumnIndexOrThrow(_cursor, "prob");
            int _cursorIndexOfLabelStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "label_status");
            int _cursorIndexOfFaceFeaturesStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatures_status");
            int _cursorIndexOfFaceClusteringStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "faceClustering_status");
            // Only the first row is read; when nothing matches, the result is null.
            if (_cursor.moveToFirst()) {
                _result = new CvStatus();
                _result.hash = _cursor.getString(_cursorIndexOfHash);
                _result.ocrStatus = _cursor.getInt(_cursorIndexOfOcrStatus);
                _result.prob = _cursor.getDouble(_cursorIndexOfProb);
                _result.labelStatus = _cursor.getInt(_cursorIndexOfLabelStatus);
                _result.faceFeaturesStatus = _cursor.getInt(_cursorIndexOfFaceFeaturesStatus);
                _result.faceClusteringStatus = _cursor.getInt(_cursorIndexOfFaceClusteringStatus);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int queryAllCount() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM cv_status", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // count(*) returns a single row; the 0 fallback covers a cursor with no rows.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
