// Stand-in for the vision engine app's provider content://com.hihonor.visionengine
// (featureExtract/call), which tells the installed feature model versions.
package com.hihonor.visionengine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Answers the model version methods; only the text model is installed.
 */
public class FeatureExtractProvider extends ContentProvider {
    /**
     * Authority of the provider.
     */
    public static final String AUTHORITY = "com.hihonor.visionengine";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ArrayList<String> versions = new ArrayList<>();
        if ("getTextModelVersion".equals(method)) {
            versions.add(VisionEngine.TEXT_MODEL_VERSION);
        } else if (!"getImageModelVersion".equals(method) && !"getClipLabelModelVersion".equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putStringArrayList("bundle_result_get_model_version", versions);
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
