// Base of the host provider stand-ins in this package (launcher, settings, contacts): a provider that answers from
// the rows it holds, in an in-memory SQLite table per first path segment of the uri. Rows come in through insert.
package com.hihonor.hosts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class TableProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * The CREATE TABLE statements of the host's tables.
     */
    protected abstract String[] tables();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : tables()) {
            db.execSQL(sql);
        }
        return true;
    }

    protected SQLiteDatabase db() {
        return db;
    }

    protected String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, quoted(values));
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), quoted(values), selection, args);
    }

    /**
     * Host columns may bear SQL keywords as names (the launcher's "table").
     */
    private static ContentValues quoted(ContentValues values) {
        ContentValues result = new ContentValues();
        for (String key : values.keySet()) {
            result.putObject('"' + key + '"', values.get(key));
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
