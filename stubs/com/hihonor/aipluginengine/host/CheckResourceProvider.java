// Stand-in for the AI plugin engine app's provider
// content://com.hihonor.aipluginengine.utils.CheckResourceProvider, which tells whether a model
// resource is on the device.
package com.hihonor.aipluginengine.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * "checkPathExist" answers whether the given model path exists.
 */
public class CheckResourceProvider extends ContentProvider {
    /**
     * Authority of the provider.
     */
    public static final String AUTHORITY = "com.hihonor.aipluginengine.utils.CheckResourceProvider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"checkPathExist".equals(method) || extras == null) {
            return null;
        }
        String path = extras.getString("bundle_extra_model_path");
        Bundle result = new Bundle();
        result.putBoolean("bundle_result_is_model_exist", !TextUtils.isEmpty(path) && new File(path).exists());
        return result;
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
