/*
 * Stores and reads StoryItemResultDb objects in the SQLite table StoryItemResult through Room.
 * Writes go through adapters and shared statements that are built once in the constructor and
 * reused on every call. Each write method first checks that it is not inside a suspending
 * transaction, then runs in its own transaction. Only a successful run calls
 * setTransactionSuccessful, so an exception rolls the write back. The two query methods bind a
 * pooled RoomSQLiteQuery, map each cursor row into a new object by column name, and release the
 * cursor and query in finally.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.StoryItemResultDb;

import java.util.ArrayList;
import java.util.List;

public final class StoryItemResultDao_StoryDatabaseManager_Impl implements StoryItemResultDao {

    /**
     * Database that every adapter and statement is bound to; it supplies the transactions and
     * query execution used by all methods.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<StoryItemResultDb> __insertionAdapterOfStoryItemResultDb;

    private final EntityDeletionOrUpdateAdapter<StoryItemResultDb> __deletionAdapterOfStoryItemResultDb;

    private final SharedSQLiteStatement __preparedStmtOfDeleteInvalidData;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStoryItemResult;

    private final SharedSQLiteStatement __preparedStmtOfDeleteDataWithId;

    /**
     * All statements are created here but compiled lazily by Room, so building the DAO does no
     * database work.
     */
    public StoryItemResultDao_StoryDatabaseManager_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStoryItemResultDb = new EntityInsertionAdapter<StoryItemResultDb>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an _id of 0 into NULL, so an object that was never saved is
                // inserted without a key and SQLite can pick one when _id is an integer primary
                // key. A nonzero _id that already exists replaces that row because of OR REPLACE.
                return "INSERT OR REPLACE INTO `StoryItemResult` (`_id`,`resultId`,`storyType`,`photoId`,`photoPath`,`title`,`coverId`,`coverPath`,`isRecommendation`,`storageTime`,`localeCountry`,`localeLanguage`,`titleVariable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StoryItemResultDb value) {
                stmt.bindLong(1, value._id);
                if (value.resultId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.resultId);
                }
                if (value.storyType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.storyType);
                }
                if (value.photoId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.photoId);
                }
                if (value.photoPath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.photoPath);
                }
                if (value.title == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.title);
                }
                if (value.coverId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.coverId);
                }
                if (value.coverPath == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.coverPath);
                }
                if (value.isRecommendation == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.isRecommendation);
                }
                // storageTime is a primitive long, so it is always bound as a number and never as
                // NULL.
                stmt.bindLong(10, value.storageTime);
                if (value.localeCountry == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.localeCountry);
                }
                if (value.localeLanguage == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.localeLanguage);
                }
                if (value.titleVariable == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.titleVariable);
                }
            }
        };
        // Deletion matches on _id alone, so only the key of each passed object matters and its
        // other fields are ignored.
        this.__deletionAdapterOfStoryItemResultDb = new EntityDeletionOrUpdateAdapter<StoryItemResultDb>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `StoryItemResult` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StoryItemResultDb value) {
                stmt.bindLong(1, value._id);
            }
        };
        // Shared statements are compiled once and handed out by acquire; every caller must release
        // the statement it acquired so later calls can reuse it.
        this.__preparedStmtOfDeleteInvalidData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes rows stored strictly before the timestamp that also have the given flag.
                // For example, a timestamp of 1000 with the flag "false" deletes a row with
                // storageTime 999 and flag "false", but keeps one with storageTime 1000.
                final String _query = "delete from StoryItemResult where storageTime < ? and isRecommendation = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateStoryItemResult = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "update StoryItemResult set isRecommendation = ? where _id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteDataWithId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from StoryItemResult where _id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertStoryItemResult(final List<StoryItemResultDb> storyItemResultList) {
        // Fails fast when called from inside a suspending transaction, since this blocking write
        // would otherwise run on the wrong connection.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is inserted in one transaction. If any row throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row of the
            // batch.
            __insertionAdapterOfStoryItemResultDb.insert(storyItemResultList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertStoryItemResult(final StoryItemResultDb storyItemResultDb) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStoryItemResultDb.insert(storyItemResultDb);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteStoryItemResult(final List<StoryItemResultDb> storyItemResultList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes each listed object by its _id within one transaction. handleMultiple returns
            // a row count, but this method discards it.
            __deletionAdapterOfStoryItemResultDb.handleMultiple(storyItemResultList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteInvalidData(final long timestamp, final String bool) {
        __db.assertNotSuspendingTransaction();
        // Arguments are bound before the transaction begins; binding only touches the statement
        // and needs no transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInvalidData.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (bool == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, bool);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // The statement is released only after endTransaction, so it cannot be handed to
            // another caller while this update is still running.
            __preparedStmtOfDeleteInvalidData.release(_stmt);
        }
    }

    @Override
    public int updateStoryItemResult(final String isRecommendation, final int _id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStoryItemResult.acquire();
        int _argIndex = 1;
        if (isRecommendation == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, isRecommendation);
        }
        _argIndex = 2;
        // The int id is widened to long for binding, so every int value maps to the same key.
        _stmt.bindLong(_argIndex, _id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStoryItemResult.release(_stmt);
        }
    }

    @Override
    public int deleteDataWithId(final int _id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataWithId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, _id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteDataWithId.release(_stmt);
        }
    }

    @Override
    public List<StoryItemResultDb> queryNonRecommendResult(final String isRecommendation) {
        final String _sql = "select * from StoryItemResult where isRecommendation = ?";
        // Takes a pooled query sized for one argument; it must be released in finally or the pool
        // entry stays in use.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (isRecommendation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, isRecommendation);
        }
        __db.assertNotSuspendingTransaction();
        // The cursor is read directly, without copying and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop, so column order in the
            // table does not matter. getColumnIndexOrThrow throws if a column is absent.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "resultId");
            final int _cursorIndexOfStoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "storyType");
            final int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photoId");
            final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photoPath");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverId");
            final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
            final int _cursorIndexOfIsRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommendation");
            final int _cursorIndexOfStorageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "storageTime");
            final int _cursorIndexOfLocaleCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "localeCountry");
            final int _cursorIndexOfLocaleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "localeLanguage");
            final int _cursorIndexOfTitleVariable = CursorUtil.getColumnIndexOrThrow(_cursor, "titleVariable");
            // Presizing from getCount avoids growing the list as rows are added.
            final List<StoryItemResultDb> _result = new ArrayList<StoryItemResultDb>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final StoryItemResultDb _item;
                _item = new StoryItemResultDb();
                // getString returns null for NULL columns, while getInt and getLong return 0 for
                // them, so a NULL storageTime reads back as 0.
                _item._id = _cursor.getInt(_cursorIndexOfId);
                _item.resultId = _cursor.getString(_cursorIndexOfResultId);
                _item.storyType = _cursor.getString(_cursorIndexOfStoryType);
                _item.photoId = _cursor.getString(_cursorIndexOfPhotoId);
                _item.photoPath = _cursor.getString(_cursorIndexOfPhotoPath);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.coverId = _cursor.getString(_cursorIndexOfCoverId);
                _item.coverPath = _cursor.getString(_cursorIndexOfCoverPath);
                _item.isRecommendation = _cursor.getString(_cursorIndexOfIsRecommendation);
                _item.storageTime = _cursor.getLong(_cursorIndexOfStorageTime);
                _item.localeCountry = _cursor.getString(_cursorIndexOfLocaleCountry);
                _item.localeLanguage = _cursor.getString(_cursorIndexOfLocaleLanguage);
                _item.titleVariable = _cursor.getString(_cursorIndexOfTitleVariable);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query returned to its pool even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<StoryItemResultDb> queryAllData() {
        final String _sql = "select * from StoryItemResult";
        // No arguments are bound, so the pooled query is acquired with an argument count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "resultId");
            final int _cursorIndexOfStoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "storyType");
            final int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photoId");
            final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photoPath");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverId");
            final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
            final int _cursorIndexOfIsRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommendation");
            final int _cursorIndexOfStorageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "storageTime");
            final int _cursorIndexOfLocaleCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "localeCountry");
            final int _cursorIndexOfLocaleLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "localeLanguage");
            final int _cursorIndexOfTitleVariable = CursorUtil.getColumnIndexOrThrow(_cursor, "titleVariable");
            // The result is a new list that the caller owns; changing it does not touch the
            // database.
            final List<StoryItemResultDb> _result = new ArrayList<StoryItemResultDb>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final StoryItemResultDb _item;
                _item = new StoryItemResultDb();
                _item._id = _cursor.getInt(_cursorIndexOfId);
                _item.resultId = _cursor.getString(_cursorIndexOfResultId);
                _item.storyType = _cursor.getString(_cursorIndexOfStoryType);
                _item.photoId = _cursor.getString(_cursorIndexOfPhotoId);
                _item.photoPath = _cursor.getString(_cursorIndexOfPhotoPath);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.coverId = _cursor.getString(_cursorIndexOfCoverId);
                _item.coverPath = _cursor.getString(_cursorIndexOfCoverPath);
                _item.isRecommendation = _cursor.getString(_cursorIndexOfIsRecommendation);
                _item.storageTime = _cursor.getLong(_cursorIndexOfStorageTime);
                _item.localeCountry = _cursor.getString(_cursorIndexOfLocaleCountry);
                _item.localeLanguage = _cursor.getString(_cursorIndexOfLocaleLanguage);
                _item.titleVariable = _cursor.getString(_cursorIndexOfTitleVariable);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
