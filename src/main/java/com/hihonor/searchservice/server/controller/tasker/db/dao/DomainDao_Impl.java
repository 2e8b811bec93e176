/*
 * Implements DomainDao over a RoomDatabase, holding one reusable compiled statement per write
 * operation and building pooled queries for reads. Every write runs inside a database transaction
 * that is marked successful only after the statement finishes, so a write that throws is rolled
 * back. Reads bind the argument, open a cursor and resolve column indexes by name. Each row is
 * then mapped into a DomainDbItem through its four-argument constructor, and the cursor is closed
 * and the query released in a finally block.
 */
package com.hihonor.searchservice.server.controller.tasker.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.searchservice.server.controller.tasker.db.po.DomainDbItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DomainDao_Impl implements DomainDao {
    // The database that wraps every write in a transaction and runs every query here.
    private final RoomDatabase db;

    // Compiled INSERT OR IGNORE covering all four columns; insertItem is its only user.
    private final EntityInsertionAdapter<DomainDbItem> __insertionAdapterOfDomainDbItem;

    // Compiled delete keyed by the domain column alone, so the owner, description and extend of
    // the passed item play no part.
    private final EntityDeletionOrUpdateAdapter<DomainDbItem> __deletionAdapterOfDomainDbItem;

    // Shared compiled statement for deleteDomainByOwner. It must be acquired before binding and
    // released afterwards so that later calls can reuse it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteDomainByOwner;

    /**
     * Constructor DomainDao_Impl
     *
     * @param __db db
     */
    public DomainDao_Impl(RoomDatabase __db) {
        this.db = __db;
        // Column order in the SQL fixes the bind indexes below: 1 is domain, 2 is owner, 3 is
        // description and 4 is extend.
        this.__insertionAdapterOfDomainDbItem = new EntityInsertionAdapter<DomainDbItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `domain` (`domain`,`owner`,`description`,`extend`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DomainDbItem value) {
                // Each null field is bound as SQL NULL, because bindString does not accept a null
                // value.
                if (value.domain == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.domain);
                }
                if (value.owner == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.owner);
                }
                if (value.description == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.description);
                }
                if (value.extend == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.extend);
                }
            }
        };
        this.__deletionAdapterOfDomainDbItem = new EntityDeletionOrUpdateAdapter<DomainDbItem>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `domain` WHERE `domain` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DomainDbItem value) {
                // A null domain binds NULL, and NULL = NULL is not true in SQL, so the delete then
                // removes no row.
                if (value.domain == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.domain);
                }
            }
        };
        this.__preparedStmtOfDeleteDomainByOwner = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM domain WHERE owner = ?";
                return query;
            }
        };
    }

    @Override
    public void insertItem(final DomainDbItem item) {
        // Refuses the call when it comes from inside a suspending transaction, where this blocking
        // call is not allowed.
        db.assertNotSuspendingTransaction();
        // setTransactionSuccessful comes only after the insert. If the insert throws, that call is
        // skipped and endTransaction in the finally block rolls the change back.
        db.beginTransaction();
        try {
            __insertionAdapterOfDomainDbItem.insert(item);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteItem(final DomainDbItem item) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Runs the DELETE for this one item; a domain with no matching row simply removes
            // nothing.
            __deletionAdapterOfDomainDbItem.handle(item);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteDomainByOwner(final String owner) {
        db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction begins. The finally block ends the
        // transaction and then hands the statement back for reuse, even after a failure.
        final SupportSQLiteStatement stmt = __preparedStmtOfDeleteDomainByOwner.acquire();
        int _argIndex = 1;
        // A null owner binds NULL, which matches no row under '=', so nothing is deleted.
        if (owner == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, owner);
        }
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            __preparedStmtOfDeleteDomainByOwner.release(stmt);
        }
    }

    @Override
    public List<DomainDbItem> queryDomainsByOwner(final String owner) {
        // Every column is named explicitly; getColumnIndexOrThrow below throws if any named column
        // is absent from the result.
        final String _sql = "SELECT `domain`.`domain` AS `domain`, `domain`.`owner` AS `owner`, `domain`.`description` AS `description`, `domain`.`extend` AS `extend` FROM domain WHERE owner = ?";
        // Takes a pooled query object sized for one argument; the release in the finally block
        // returns it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (owner == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, owner);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
            // getCount sizes the list up front. An owner with no rows yields an empty list, never
            // null.
            final List<DomainDbItem> _result = new ArrayList<DomainDbItem>(_cursor.getCount());
            // Each row becomes a new DomainDbItem, and NULL columns come back as null strings.
            while (_cursor.moveToNext()) {
                final String _tmpDomain;
                _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
                final String _tmpOwner;
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpExtend;
                _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
                final DomainDbItem _item = new DomainDbItem(_tmpDomain, _tmpOwner, _tmpDescription, _tmpExtend);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DomainDbItem queryDomainByName(final String name) {
        final String _sql = "SELECT `domain`.`domain` AS `domain`, `domain`.`owner` AS `owner`, `domain`.`description` AS `description`, `domain`.`extend` AS `extend` FROM domain WHERE domain = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
            final DomainDbItem _result;
            // Only the first row is read. If several rows share the name, the rest are ignored; if
            // no row matches, the result is null.
            if(_cursor.moveToFirst()) {
                final String _tmpDomain;
                _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
                final String _tmpOwner;
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpExtend;
                _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
                _result = new DomainDbItem(_tmpDomain,_tmpOwner,_tmpDescription,_tmpExtend);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on success and failure alike, so neither the cursor nor the pooled query is
            // left open.
            _cursor.close();
            _statement.release();
        }
    }

}
