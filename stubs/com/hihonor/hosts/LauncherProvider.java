// Stand-in for the launcher app's search provider content://com.hihonor.android.launcher.globalsearch.AllAppsProvider:
// its "searchservice" table of app and shortcut rows. call("getLaunchType") gets no answer, so no layout table
// ("table") is named.
package com.hihonor.hosts;

import android.net.Uri;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Collections;

public class LauncherProvider extends TableProvider {
    public static final String PACKAGE_NAME = "com.hihonor.android.launcher";

    public static final String AUTHORITY = "com.hihonor.android.launcher.globalsearch.AllAppsProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/searchservice");

    @Override
    protected String[] tables() {
        return new String[] {"CREATE TABLE searchservice (_id INTEGER PRIMARY KEY, pkgName TEXT, suggest_text_1 TEXT,"
            + " suggest_icon_data BLOB, suggest_intent_data TEXT, suggest_shortcut_id TEXT, screen TEXT,"
            + " container TEXT, userId TEXT, isCloneApp TEXT, \"table\" TEXT, itemType TEXT,"
            + " isUpdating INTEGER DEFAULT 0, isVisible INTEGER DEFAULT 1)"};
    }

    /**
     * The search service sends the ids it wants (row ids or package names) as selection arguments with no
     * selection; no arguments ask for every row.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (selection == null && args != null && args.length > 0) {
            String marks = String.join(",", Collections.nCopies(args.length, "?"));
            selection = "_id IN (" + marks + ") OR pkgName IN (" + marks + ")";
            String[] both = Arrays.copyOf(args, args.length * 2);
            System.arraycopy(args, 0, both, args.length, args.length);
            args = both;
        }
        return super.query(uri, projection, selection, args, order);
    }
}
