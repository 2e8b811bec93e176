/*
 * Exposes the search service's SQLite database to callers through a ContentProvider. A static
 * UriMatcher resolves each URI to one of four table names, and query, insert, update and delete
 * act on that table through one writable database opened in onCreate. A fifth URI only triggers a
 * bulk purge through delete. OCR inserts go through a DAO and send an analytics report, and OCR
 * queries from one client package also send a report. Calls on a URI that resolves no table are
 * logged and return null, -1 or 0 rather than throwing.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.provider;

import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.BI_DELETE_ALL_MEDIA_CODE;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.CALLINGPKG;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.CV_STATUS;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.CV_STATUS_CODE;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.IMAGE_COLLECTION;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.IMAGE_COLLECTION_CODE;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.MULTI_MEDIA;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.MULTI_MEDIA_CODE;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.OCR_RESULT;
import static com.hihonor.searchservice.server.internal.contentservice.database.provider.DataParams.OCR_RESULT_CODE;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;
import com.hihonor.searchservice.server.internal.contentservice.database.po.OcrResult;
import com.hihonor.searchservice.server.internal.contentservice.util.ReportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Optional;

/**
 * 内部数据库ContentProvider
 */
public class ContentParseDatabaseProvider extends ContentProvider {
    /**
     * Incoming URIs are matched against this authority; any other authority is treated as an
     * unknown table. DataParams.PROVIDER_AUTHORITY holds the same value.
     */
    private static final String AUTHORITY = "com.hihonor.searchservice.databaseProvider";

    private static final String TAG = "ContentParseDatabaseProvider";

    /**
     * Returned by bulkInsert, and by insertOcrResultTable when hash is missing, to signal failure.
     */
    private static final int INSERT_FAIL = -1;

    private static UriMatcher uriMatcher;

    private static final String DATABASE_NAME = "mmsearch.db";

    private static final int OCR_RESULT_INSERT_REPORT = 991713005;

    /**
     * Opened once in initDatabase and then used by query, bulkInsert, insert, delete and update.
     */
    private SupportSQLiteOpenHelper sqLiteOpenHelper;
    private SupportSQLiteDatabase database;

    static {
        // Each path is the bare table name under AUTHORITY with no id segment, so a URI such as
        // .../multi_media/5 returns NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, MULTI_MEDIA, MULTI_MEDIA_CODE);
        uriMatcher.addURI(AUTHORITY, IMAGE_COLLECTION, IMAGE_COLLECTION_CODE);
        uriMatcher.addURI(AUTHORITY, OCR_RESULT, OCR_RESULT_CODE);
        uriMatcher.addURI(AUTHORITY, CV_STATUS, CV_STATUS_CODE);
        // bi_delete_all_media is matched here but not mapped by getTableName, so only delete acts
        // on it; the other operations treat it as unknown.
        uriMatcher.addURI(AUTHORITY, "bi_delete_all_media", BI_DELETE_ALL_MEDIA_CODE);
    }

    /**
     * Maps a matched code back to its table name. It returns null for NO_MATCH and for the purge
     * URI.
     */
    private String getTableName(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == MULTI_MEDIA_CODE) {
            return MULTI_MEDIA;
        } else if (match == IMAGE_COLLECTION_CODE) {
            return IMAGE_COLLECTION;
        } else if (match == OCR_RESULT_CODE) {
            return OCR_RESULT;
        } else if (match == CV_STATUS_CODE) {
            return CV_STATUS;
        } else {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        DSLog.it(TAG, "mmsearch content provider is building, time is %s", System.currentTimeMillis());
        initDatabase();
        return true;
    }

    /**
     * projection and sortOrder are ignored. The URI only decides whether the call is allowed and
     * whether a report is sent.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            // selection is executed as the full query statement
            Cursor cursor = database.query(selection, selectionArgs);
            // Reports only for ocr_result reads made by one specific calling package. The report
            // counts rows, which runs the query before the cursor is returned.
            if (OCR_RESULT.equals(tableName) && "com.hihonor.photos"
                    .equals(this.getCallingPackage())) {
                report(cursor);
            }
            return cursor;
        }
        DSLog.it(TAG, "query with tableName = null --> " + uri);
        DSLog.it(TAG, "abnormal");
        return null;
    }

    /**
     * Sends one event holding the current time as a string and whether the cursor has any rows; a
     * null cursor reports hasContent false.
     */
    private void report(Cursor cursor) {
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        // 客户端查询时间
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        data.put("hasContent", cursor != null && cursor.getCount() > 0);
        ReportUtil.report(getContext(), 991713003, data);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            DSLog.it(TAG, "bulk insert with tableName = null");
            return INSERT_FAIL;
        }
        try {
            database.beginTransaction();
            int length = values.length;
            for (int i = 0; i < length; i++) {
                long insert = database.insert(tableName, SQLiteDatabase.CONFLICT_NONE, values[i]);
                if (insert < 0) {
                    DSLog.et(TAG, "bulk insert with error rollback this transaction");
                    return INSERT_FAIL;
                }
            }
            database.setTransactionSuccessful();
            return length;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long insert;
        String tableName = getTableName(uri);
        if (tableName == null) {
            DSLog.it(TAG, "insert with tableName = null");
            return null;
        }
        // ocr_result rows take a separate path through the OCR DAO instead of a direct table
        // insert.
        if (tableName.equals(OCR_RESULT)) {
            insert = insertOcrResultTable(values);
        } else {
            insert = database.insert(tableName, SQLiteDatabase.CONFLICT_NONE, values);
        }
        if (insert >= 0) {
            Uri retUri = ContentUris.withAppendedId(uri, insert);
            // 通知数据变化
            getContext().getContentResolver().notifyChange(retUri, null);
            return retUri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == BI_DELETE_ALL_MEDIA_CODE) {
            return deleteAllMeta(uri);
        }
        int delete = 0;
        String tableName = getTableName(uri);
        if (tableName != null) {
            delete = database.delete(tableName, selection, selectionArgs);
        } else {
            DSLog.it(TAG, "delete with tableName = null");
        }
        return delete;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int update = 0;
        String tableName = getTableName(uri);
        if (tableName != null) {
            update = database.update(tableName, SQLiteDatabase.CONFLICT_NONE, values, selection,
                    selectionArgs);
        } else {
            DSLog.it(TAG, "update with tableName = null");
        }
        return update;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        return super.applyBatch(operations);
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    /**
     * Gets the open helper from the ContentParseDbManager singleton and opens a writable database
     * straight away during onCreate, so creation or upgrade of the schema happens before the first
     * call.
     */
    private void initDatabase() {
        ContentParseDbManager instance = ContentParseDbManager.getInstance(getContext());
        sqLiteOpenHelper = instance.getOpenHelper();
        database = sqLiteOpenHelper.getWritableDatabase();
    }

    /**
     * Builds the path <data dir>/databases/mmsearch.db from the context's data directory.
     */
    private String getDatabasePath(Context context) {
        return context.getDataDir().getAbsolutePath() + "/databases/" + DATABASE_NAME;
    }

    /**
     * Refuses rows without a string hash with -1 before doing anything else. The other columns are
     * read with ContentValues getters, which give null when a key is absent, so those fields may
     * be null. The foreground OCR report is sent before the DAO insert, whatever its result, and
     * the DAO's return value is passed back to insert.
     */
    private long insertOcrResultTable(ContentValues values) {
        String hash = values.getAsString("hash");
        if (hash == null) {
            return INSERT_FAIL;
        }
        OcrResult ocrResult = new OcrResult();
        ocrResult.hash = hash;
        ocrResult.ocrText = values.getAsString("ocr_text");
        ocrResult.mediaId = values.getAsInteger("media_id");
        ocrResult.prob = values.getAsFloat("prob");
        ocrResult.magicText = values.getAsString("magic_text");
        ocrResult.magicTextDesc = values.getAsString("magic_text_desc");
        // 上报前台OCR分析结果
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("analysisScene", "foreground");
        map.put("analysisType", "ocr");
        map.put("status", "success");
        map.put("timestamp", System.currentTimeMillis());
        ReportUtil.report(getContext(), OCR_RESULT_INSERT_REPORT, map);

        return ContentParseDbManager.getInstance(getContext()).getOcrResultDao()
                .insertOcrInfo(ocrResult);
    }

    /**
     * Runs two independent steps. First it deletes the files in the files directory's transmitdir
     * whose names start with a fixed package prefix, ignoring each delete's result. Then it
     * deletes multi-media data for the package named by the callingPkg query parameter, which is
     * null if that parameter is absent. A locked database is logged and gives 0, and by then the
     * file step has already run.
     */
    private int deleteAllMeta(Uri uri) {
        String callingPkg = uri.getQueryParameter(CALLINGPKG);

        // delete notepad transmit files
        File transmitdir = new File(getContext().getFilesDir(), "transmitdir");
        // listFiles returns null when the directory does not exist or cannot be read, so Optional
        // skips the deletion instead of failing.
        Optional.ofNullable(transmitdir.listFiles((dir, name) -> name.startsWith("com.hihonor.notepad")))
                .ifPresent(files -> Arrays.stream(files).forEach(File::delete));

        // delete multi media
        try {
            return ContentParseDbManager.getInstance(getContext()).getMultiMediaDao()
                    .deleteAllData(callingPkg);
        } catch (SQLiteDatabaseLockedException e) {
            DSLog.et(TAG, "deleteAllMeta deletaTable error");
        }
        return 0;
    }
}
