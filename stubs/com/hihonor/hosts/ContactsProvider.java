// Stand-in for the contacts provider content://com.android.contacts: the raw_contacts and data tables (the data
// rows carry the contact's display_name, lookup and photo_thumb_uri, as the provider's data view does),
// search_suggest_shortcut/<lookup> (one row per raw contact of the lookup key with its photo as suggest_icon_data)
// and phone_lookup/<number> (the contact whose phone row has that number).
package com.hihonor.hosts;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends TableProvider {
    public static final String PACKAGE_NAME = "com.android.providers.contacts";

    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    @Override
    protected String[] tables() {
        return new String[] {"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data15 BLOB, data_version INTEGER DEFAULT 0,"
                + " photo_id INTEGER, photo_thumb_uri TEXT, lookup TEXT, display_name TEXT)"};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        switch (table(uri)) {
            case "search_suggest_shortcut":
                return db().rawQuery("SELECT raw_contact_id AS _id, MAX(CASE WHEN mimetype = ? THEN data15 END)"
                    + " AS suggest_icon_data FROM data WHERE lookup = ? GROUP BY raw_contact_id",
                    new String[] {ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, uri.getLastPathSegment()});
            // This stub matches data1 exactly, unlike the Android contacts provider, which
            // compares phone numbers loosely across their formatting.
            case "phone_lookup":
                return db().query("data", projection, "mimetype = ? AND data1 = ?",
                    new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()},
                    null, null, order);
            default:
                return super.query(uri, projection, selection, args, order);
        }
    }
}
