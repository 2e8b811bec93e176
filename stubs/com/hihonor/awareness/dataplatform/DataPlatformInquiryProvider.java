// Stand-in for the data platform app's (com.hihonor.awareness) inquiry provider: queryCityCode answers with the city
// held in DataPlatformStore. It holds no app usage, plan, travel or profile data, so every other inquiry answers with
// an empty bundle (no "result").
package com.hihonor.awareness.dataplatform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;

public class DataPlatformInquiryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.hihonor.awareness.dataplatform.dataPlatformInquiryProvider";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        CityCodeResponse city = DataPlatformStore.getCity();
        if ("queryCityCode".equals(method) && city != null) {
            result.putParcelable("cityCodeRes", city);
        }
        return result;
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
