/*
 * Stores and reads ImageCollection records in the image_collection SQLite table through Room. The
 * constructor builds three statement adapters, one each for insert-or-replace, delete by hash and
 * update by hash, and each binds entity fields to positional `?` parameters. Every write method
 * wraps a single adapter call in its own transaction on the shared RoomDatabase. Every read
 * acquires a pooled RoomSQLiteQuery, runs it through DBUtil, looks up column indexes by name,
 * copies rows into new ImageCollection objects, and closes the cursor and releases the query in
 * `finally`. Apart from the database and the three adapters, no state is kept between calls.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.searchservice.server.internal.contentservice.database.po.ImageCollection;

import java.util.ArrayList;
import java.util.List;

public final class ImageCollectionDao_Impl implements ImageCollectionDao {
    /**
     * Shared database handle that runs every query and provides the begin, mark-successful and end
     * steps around each write.
     */
    private final RoomDatabase db;

    /**
     * Statement holder for INSERT OR REPLACE. It is reused by all three insert methods, so they
     * all share the same conflict rule.
     */
    private final EntityInsertionAdapter<ImageCollection> insertionAdapterOfImageCollection;

    /**
     * Deletes rows by hash only. The other seven fields of the passed entity play no part in which
     * row is removed.
     */
    private final EntityDeletionOrUpdateAdapter<ImageCollection> deletionAdapterOfImageCollection;

    /**
     * Rewrites all eight columns of the row whose hash equals the entity's own hash.
     */
    private final EntityDeletionOrUpdateAdapter<ImageCollection> updateAdapterOfImageCollection;

    /**
     * The adapters only prepare SQL text and binding code here. They touch the database only when
     * a DAO method calls them.
     */
    public ImageCollectionDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfImageCollection = new EntityInsertionAdapter<ImageCollection>(db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, SQLite deletes any row that would break a uniqueness constraint
                // and then inserts the new one, so inserting an existing record overwrites it
                // instead of failing. Parameter order 1..8 must match this column list and the
                // binds below.
                return "INSERT OR REPLACE INTO `image_collection` (`hash`,`category_id`,`sub_label`,`sub_label_id`,`prob`,`aesthetic_score`,`confidence_prob`,`file_path`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImageCollection value) {
                // A null hash is bound as SQL NULL rather than passed to bindString, which does
                // not accept null.
                if (value.hash == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hash);
                }
                // categoryId is written as a real number with bindDouble, and the read methods
                // below load it back with getFloat.
                stmt.bindDouble(2, value.categoryId);
                if (value.subLabel == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.subLabel);
                }
                if (value.subLabelId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.subLabelId);
                }
                // The three score fields are primitive numbers, so unlike the string fields they
                // need no null check.
                stmt.bindDouble(5, value.prob);
                stmt.bindDouble(6, value.aestheticScore);
                stmt.bindDouble(7, value.confidenceProb);
                if (value.filePath == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.filePath);
                }
            }
        };
        // The WHERE clause has a single parameter, so only the hash is bound below.
        this.deletionAdapterOfImageCollection = new EntityDeletionOrUpdateAdapter<ImageCollection>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `image_collection` WHERE `hash` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImageCollection value) {
                if (value.hash == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hash);
                }
            }
        };
        this.updateAdapterOfImageCollection = new EntityDeletionOrUpdateAdapter<ImageCollection>(db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation undo only this statement. The `hash = ?`
                // in SET and the one in WHERE are both filled from the same field, so an update
                // can never change a row's hash. If no row has that hash, nothing changes.
                return "UPDATE OR ABORT `image_collection` SET `hash` = ?,`category_id` = ?,`sub_label` = ?,`sub_label_id` = ?,`prob` = ?,`aesthetic_score` = ?,`confidence_prob` = ?,`file_path` = ? WHERE `hash` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImageCollection value) {
                if (value.hash == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hash);
                }
                stmt.bindDouble(2, value.categoryId);
                if (value.subLabel == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.subLabel);
                }
                if (value.subLabelId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.subLabelId);
                }
                stmt.bindDouble(5, value.prob);
                stmt.bindDouble(6, value.aestheticScore);
                stmt.bindDouble(7, value.confidenceProb);
                if (value.filePath == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.filePath);
                }
                // Parameter 9 feeds the WHERE clause and repeats the hash from parameter 1.
                // Because it uses the same null check, a null hash matches no row.
                if (value.hash == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.hash);
                }
            }
        };
    }

    /**
     * If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
     * write back. The `finally` block keeps the transaction from being left open.
     */
    @Override
    public void insert(final ImageCollection item) {
        // Fails fast when called inside a suspending (coroutine) transaction, where this blocking
        // call would not belong.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapterOfImageCollection.insert(item);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * All items go into one transaction, so an exception on any of them rolls back the whole
     * batch. The returned list holds one row id per item, in input order.
     */
    @Override
    public List<Long> insert(final List<ImageCollection> items) {
        List<Long> myResult = null;
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            myResult = this.insertionAdapterOfImageCollection.insertAndReturnIdsList(items);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
        return myResult;
    }

    /**
     * Same as single insert, but it returns the SQLite row id of the inserted row. The initial 0
     * is never returned, because an exception propagates past the return.
     */
    @Override
    public long insertIcInfo(final ImageCollection imageCollection) {
        long myResult = 0;
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            myResult = this.insertionAdapterOfImageCollection.insertAndReturnId(imageCollection);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
        return myResult;
    }

    /**
     * The count of deleted rows is discarded, so callers cannot tell whether a row with that hash
     * existed.
     */
    @Override
    public void deleteItem(final ImageCollection item) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.deletionAdapterOfImageCollection.handle(item);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteAll(final List<ImageCollection> imageCollection) {
        int myResult = 0;
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handleMultiple runs the delete once per item and adds up the affected rows. For
            // example, three items of which two hashes exist return 2, and an empty list returns
            // 0.
            myResult += this.deletionAdapterOfImageCollection.handleMultiple(imageCollection);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
        return myResult;
    }

    /**
     * Reports nothing back, so a hash that matches no row does nothing without any signal.
     */
    @Override
    public void updateItem(final ImageCollection item) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.updateAdapterOfImageCollection.handle(item);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<ImageCollection> getAll() {
        List<ImageCollection> myResult = null;
        Cursor hc_cursor = null;
        final String sql = "SELECT `image_collection`.`hash` AS `hash`, `image_collection`.`category_id` AS `category_id`, `image_collection`.`sub_label` AS `sub_label`, `image_collection`.`sub_label_id` AS `sub_label_id`, `image_collection`.`prob` AS `prob`, `image_collection`.`aesthetic_score` AS `aesthetic_score`, `image_collection`.`confidence_prob` AS `confidence_prob`, `image_collection`.`file_path` AS `file_path` FROM image_collection";
        // The second argument is the number of bind parameters, here 0. The acquired query comes
        // from a shared pool and must be released after use, which the `finally` block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        this.db.assertNotSuspendingTransaction();
        // `false` means the cursor is not copied into memory first, and `null` means no
        // cancellation signal. The cursor therefore stays tied to the database until it is closed.
        hc_cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Indexes are looked up once before the loop. The lookup throws if a column name is
            // missing from the result, instead of reading the wrong column.
            final int hc_cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(hc_cursor, "hash");
            final int hc_cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(hc_cursor, "category_id");
            final int hc_cursorIndexOfSubLabel = CursorUtil.getColumnIndexOrThrow(hc_cursor, "sub_label");
            final int hc_cursorIndexOfSubLabelId = CursorUtil.getColumnIndexOrThrow(hc_cursor, "sub_label_id");
            final int hc_cursorIndexOfProb = CursorUtil.getColumnIndexOrThrow(hc_cursor, "prob");
            final int hc_cursorIndexOfAestheticScore = CursorUtil.getColumnIndexOrThrow(hc_cursor, "aesthetic_score");
            final int hc_cursorIndexOfConfidenceProb = CursorUtil.getColumnIndexOrThrow(hc_cursor, "confidence_prob");
            final int hc_cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(hc_cursor, "file_path");
            // Pre-sizing to the row count avoids regrowth. An empty table yields an empty list,
            // never null.
            myResult = new ArrayList<ImageCollection>(hc_cursor.getCount());
            while (hc_cursor.moveToNext()) {
                final ImageCollection item;
                item = new ImageCollection();
                item.hash = hc_cursor.getString(hc_cursorIndexOfHash);
                // category_id is read with getFloat, matching the bindDouble used on write.
                item.categoryId = hc_cursor.getFloat(hc_cursorIndexOfCategoryId);
                item.subLabel = hc_cursor.getString(hc_cursorIndexOfSubLabel);
                item.subLabelId = hc_cursor.getString(hc_cursorIndexOfSubLabelId);
                item.prob = hc_cursor.getFloat(hc_cursorIndexOfProb);
                item.aestheticScore = hc_cursor.getFloat(hc_cursorIndexOfAestheticScore);
                item.confidenceProb = hc_cursor.getFloat(hc_cursorIndexOfConfidenceProb);
                item.filePath = hc_cursor.getString(hc_cursorIndexOfFilePath);
                myResult.add(item);
            }
        } finally {
            // The cursor is closed before the query is released back to the pool. Both run even
            // when a column lookup throws.
            hc_cursor.close();
            _statement.release();
        }
        return myResult;
    }

    @Override
    public ImageCollection queryByHash(final String hash) {
        ImageCollection myResult = null;
        final String sql = "SELECT `image_collection`.`hash` AS `hash`, `image_collection`.`category_id` AS `category_id`, `image_collection`.`sub_label` AS `sub_label`, `image_collection`.`sub_label_id` AS `sub_label_id`, `image_collection`.`prob` AS `prob`, `image_collection`.`aesthetic_score` AS `aesthetic_score`, `image_collection`.`confidence_prob` AS `confidence_prob`, `image_collection`.`file_path` AS `file_path` FROM image_collection WHERE hash  = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        // Binding NULL produces `hash = NULL`, which is never true in SQL, so a null argument
        // always returns null.
        if (hash == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, hash);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor hc_cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int hc_cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(hc_cursor, "hash");
            final int hc_cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(hc_cursor, "category_id");
            final int hc_cursorIndexOfSubLabel = CursorUtil.getColumnIndexOrThrow(hc_cursor, "sub_label");
            final int hc_cursorIndexOfSubLabelId = CursorUtil.getColumnIndexOrThrow(hc_cursor, "sub_label_id");
            final int hc_cursorIndexOfProb = CursorUtil.getColumnIndexOrThrow(hc_cursor, "prob");
            final int hc_cursorIndexOfAestheticScore = CursorUtil.getColumnIndexOrThrow(hc_cursor, "aesthetic_score");
            final int hc_cursorIndexOfConfidenceProb = CursorUtil.getColumnIndexOrThrow(hc_cursor, "confidence_prob");
            final int hc_cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(hc_cursor, "file_path");
            // Only the first row is mapped. When nothing matches, the method returns null rather
            // than an empty object.
            if (hc_cursor.moveToFirst()) {
                final ImageCollection imageCollection;
                imageCollection = new ImageCollection();
                imageCollection.hash = hc_cursor.getString(hc_cursorIndexOfHash);
                imageCollection.categoryId = hc_cursor.getFloat(hc_cursorIndexOfCategoryId);
                imageCollection.subLabel = hc_cursor.getString(hc_cursorIndexOfSubLabel);
                imageCollection.subLabelId = hc_cursor.getString(hc_cursorIndexOfSubLabelId);
                imageCollection.prob = hc_cursor.getFloat(hc_cursorIndexOfProb);
                imageCollection.aestheticScore = hc_cursor.getFloat(hc_cursorIndexOfAestheticScore);
                imageCollection.confidenceProb = hc_cursor.getFloat(hc_cursorIndexOfConfidenceProb);
                imageCollection.filePath = hc_cursor.getString(hc_cursorIndexOfFilePath);
                myResult = imageCollection;
            }
        } finally {
            hc_cursor.close();
            _statement.release();
        }
        return myResult;
    }

    /**
     * Like queryByHash, it returns only the first matching row, or null. The query has no ORDER
     * BY, so with several matching rows, which one is returned is not fixed.
     */
    @Override
    public ImageCollection queryByCategoryId(final String newCategoryId) {
        ImageCollection myResult = null;
        final String sql = "SELECT `image_collection`.`hash` AS `hash`, `image_collection`.`category_id` AS `category_id`, `image_collection`.`sub_label` AS `sub_label`, `image_collection`.`sub_label_id` AS `sub_label_id`, `image_collection`.`prob` AS `prob`, `image_collection`.`aesthetic_score` AS `aesthetic_score`, `image_collection`.`confidence_prob` AS `confidence_prob`, `image_collection`.`file_path` AS `file_path` FROM image_collection WHERE category_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        // A null id compares `category_id = NULL`, which never matches, so the result is null.
        if (newCategoryId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, newCategoryId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor hc_cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int hc_cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(hc_cursor, "hash");
            final int hc_cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(hc_cursor, "category_id");
            final int hc_cursorIndexOfSubLabel = CursorUtil.getColumnIndexOrThrow(hc_cursor, "sub_label");
            final int hc_cursorIndexOfSubLabelId = CursorUtil.getColumnIndexOrThrow(hc_cursor, "sub_label_id");
            final int hc_cursorIndexOfProb = CursorUtil.getColumnIndexOrThrow(hc_cursor, "prob");
            final int hc_cursorIndexOfAestheticScore = CursorUtil.getColumnIndexOrThrow(hc_cursor, "aesthetic_score");
            final int hc_cursorIndexOfConfidenceProb = CursorUtil.getColumnIndexOrThrow(hc_cursor, "confidence_prob");
            final int hc_cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(hc_cursor, "file_path");
            if (hc_cursor.moveToFirst()) {
                final ImageCollection item;
                item = new ImageCollection();
                item.hash = hc_cursor.getString(hc_cursorIndexOfHash);
                item.categoryId = hc_cursor.getFloat(hc_cursorIndexOfCategoryId);
                item.subLabel = hc_cursor.getString(hc_cursorIndexOfSubLabel);
                item.subLabelId = hc_cursor.getString(hc_cursorIndexOfSubLabelId);
                item.prob = hc_cursor.getFloat(hc_cursorIndexOfProb);
                item.aestheticScore = hc_cursor.getFloat(hc_cursorIndexOfAestheticScore);
                item.confidenceProb = hc_cursor.getFloat(hc_cursorIndexOfConfidenceProb);
                item.filePath = hc_cursor.getString(hc_cursorIndexOfFilePath);
                myResult = item;
            }
        } finally {
            hc_cursor.close();
            _statement.release();
        }
        return myResult;
    }

    /**
     * count(*) always yields exactly one row, so the moveToFirst guard and the starting 0 only
     * matter if the cursor comes back empty.
     */
    @Override
    public int queryAllCount() {
        int myResult = 0;
        final String sql = "SELECT count(*) FROM image_collection";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor hc_cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            if (hc_cursor.moveToFirst()) {
                myResult = hc_cursor.getInt(0);
            }
        } finally {
            hc_cursor.close();
            _statement.release();
        }
        return myResult;
    }
}
