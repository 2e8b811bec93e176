package com.hihonor.systemserver.searchservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Read access from the monitor process to "search.db", whose schema (version 3, with the
 * index_task table) the main process's Room database owns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "search.db";

    /**
     * Must equal the version Room stamps on search.db. A higher one calls onUpgrade, which throws.
     * A lower one calls the default onDowngrade, which throws too.
     */
    private static final int DB_VERSION = 3;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Room creates the tables: throwing rolls the version stamp back, so Room still finds a new database.
        throw new SQLiteException("search.db not created yet; the main process's Room database creates it");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Room migrates the tables: throwing keeps the old version, so Room still runs its migration.
        throw new SQLiteException("search.db not migrated yet; the main process's Room database migrates it");
    }
}
