// Stand-in for the data platform app's (com.hihonor.awareness) event provider: business events are stored in
// DataPlatformStore. It holds no specific-event configuration, so the config query answers with nothing and the app
// rejects every specific event for lack of config before reporting it. It holds none of the business databases that
// dataBaseDataCollect writes into, so that call answers result false.
package com.hihonor.awareness.dataplatform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

public class DataPlatformProvider extends ContentProvider {
    public static final String AUTHORITY = "com.hihonor.awareness.dataplatform.dataPlatformProvider";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case "businessEventReport":
            case "businessEventListReport":
                Parcelable event = null;
                if (extras != null) {
                    extras.setClassLoader(getClass().getClassLoader());
                    event = extras.getParcelable("event");
                }
                if (event != null) {
                    DataPlatformStore.addEvent(event);
                }
                result.putBoolean("result", event != null);
                return result;
            case "dataBaseDataCollect":
                result.putBoolean("result", false);
                return result;
            default:
                return result;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
