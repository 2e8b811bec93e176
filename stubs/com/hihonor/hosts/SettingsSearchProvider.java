// Stand-in for the settings app's search provider content://com.android.settings.searchserviceprovider: one table
// of setting entries, each row keyed by its rowid. The single selection argument the search service sends is its
// valid-data flag, not a value for the selection; every row this stand-in holds is valid, so the flag filters none.
package com.hihonor.hosts;

import android.database.Cursor;
import android.net.Uri;

public class SettingsSearchProvider extends TableProvider {
    public static final String PACKAGE_NAME = "com.android.settings";

    public static final String AUTHORITY = "com.android.settings.searchserviceprovider";

    @Override
    protected String[] tables() {
        return new String[] {"CREATE TABLE settings (data_title TEXT, data_summary_on TEXT, data_keywords TEXT,"
            + " url TEXT, setting_path TEXT)"};
    }

    @Override
    protected String table(Uri uri) {
        return "settings";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection : new String[] {"rowid", "*"};
        return db().query(table(uri), columns, selection, null, null, null, order);
    }
}
