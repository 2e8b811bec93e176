/*
 * Reports whether the index_task table has no rows, opening the database through DatabaseHelper on
 * demand.
 */
package com.hihonor.systemserver.searchservice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TaskIndexDBMgr {

    private DatabaseHelper databaseHelper;

    private SQLiteDatabase database;

    private Context mContext;

    public TaskIndexDBMgr(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isNoneTask() {
        // The database is closed at the end of each check, so every call normally reopens it here.
        if (database == null || !database.isOpen()) {
            databaseHelper = new DatabaseHelper(mContext);
            database = databaseHelper.getReadableDatabase();
        }
        Cursor cursor = database.query("index_task", null, null, null, null, null, null);

        if (cursor == null) {
            return false;
        }
        // Only the row count matters; zero rows gives true.
        boolean isNoneTask = cursor.getCount() == 0;
        cursor.close();
        database.close();
        databaseHelper.close();
        return isNoneTask;
    }
}
