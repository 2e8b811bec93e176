/*
 * Exercises ContentParseDatabaseProvider through a ContentResolver: inserts into ocr_result and
 * multi_media, raw SQL queries, the bi_delete_all_media delete by calling package, and the refusal
 * of unknown tables. Each query passes a full SELECT statement as the selection, and selectionArgs
 * are bound to its placeholders. The tests share the provider's database, so each test uses its
 * own hashes, and the last test removes its rows in a finally block.
 */
package com.hihonor.searchservice.server.internal.contentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;
import com.hihonor.searchservice.server.internal.contentservice.database.provider.ContentParseDatabaseProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContentParseDatabaseProviderTest {
    /**
     * Base content URI ending in a slash; the table or action name is appended as the path.
     */
    private static final String AUTHORITY = "content://com.hihonor.searchservice.databaseProvider/";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContentParseDatabaseProvider.class, "com.hihonor.searchservice.databaseProvider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void insertThenQueryOcrResult() {
        ContentValues values = new ContentValues();
        values.put("hash", "h-ocr-1");
        values.put("ocr_text", "boarding pass");
        values.put("media_id", 7);
        values.put("prob", 0.9f);
        // A non-null URI from insert is the sign that the row was written.
        assertNotNull(resolver.insert(Uri.parse(AUTHORITY + "ocr_result"), values));

        // the selection is the whole statement
        try (Cursor cursor = resolver.query(Uri.parse(AUTHORITY + "ocr_result"), null,
                "select ocr_text from ocr_result where hash = ?", new String[] {"h-ocr-1"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("boarding pass", cursor.getString(0));
        }
    }

    @Test
    public void deleteAllMediaOfOneCaller() {
        Uri media = Uri.parse(AUTHORITY + "multi_media");
        resolver.insert(media, mediaRow("a", "com.hihonor.notepad"));
        resolver.insert(media, mediaRow("b", "com.hihonor.notepad"));
        resolver.insert(media, mediaRow("c", "com.hihonor.photos"));

        // The callingPkg query parameter picks whose rows go; the delete returns the number
        // removed, 2 here, and leaves the photos row c.
        Uri deleteAll = Uri.parse(AUTHORITY + "bi_delete_all_media?callingPkg=com.hihonor.notepad");
        assertEquals(2, resolver.delete(deleteAll, null, null));
        // Of the three hashes only c should remain, so the IN query counts one row.
        try (Cursor cursor = resolver.query(media, null, "select hash from multi_media where hash in (?, ?, ?)", new String[] {"a", "b", "c"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void unknownTableIsRefused() {
        Uri unknown = Uri.parse(AUTHORITY + "no_table");
        // An unknown path yields null from both query and insert rather than an exception.
        assertNull(resolver.query(unknown, null, "select 1", null, null));
        assertNull(resolver.insert(unknown, mediaRow("d", "x")));
    }

    @Test
    public void deleteOcrByHashKeepsMediaRow() {
        Uri ocr = Uri.parse(AUTHORITY + "ocr_result");
        Uri media = Uri.parse(AUTHORITY + "multi_media");
        ContentValues values = new ContentValues();
        values.put("hash", "h-del");
        values.put("ocr_text", "receipt");
        values.put("media_id", 8);
        values.put("prob", 0.5f);
        try {
            assertNotNull(resolver.insert(ocr, values));
            assertNotNull(resolver.insert(media, mediaRow("h-del", "com.hihonor.photos")));

            // The delete goes through the OCR DAO directly, not the provider, to show that
            // removing OCR rows by hash leaves the multi_media row with the same hash untouched.
            ContentParseDbManager.getInstance(RuntimeEnvironment.getApplication()).getOcrResultDao()
                    .deleteByHashs(Collections.singletonList("h-del"));

            try (Cursor cursor = resolver.query(ocr, null, "select hash from ocr_result where hash = ?",
                    new String[] {"h-del"}, null)) {
                assertEquals(0, cursor.getCount());
            }
            try (Cursor cursor = resolver.query(media, null, "select hash from multi_media where hash = ?",
                    new String[] {"h-del"}, null)) {
                assertEquals(1, cursor.getCount());
            }
        } finally {
            // Runs even when an assertion fails, so these rows do not leak into later runs against
            // the shared database.
            resolver.delete(ocr, "hash = ?", new String[] {"h-del"});
            resolver.delete(media, "hash = ?", new String[] {"h-del"});
        }
    }

    /**
     * Puts 0 into every column the list names, then sets the three values that vary; for example
     * mediaRow("a", "com.hihonor.notepad") gives file_path /sdcard/a.jpg.
     */
    private static ContentValues mediaRow(String hash, String callingPkg) {
        ContentValues values = new ContentValues();
        for (String column : ("local_media_id size date_added date_modified orientation datetaken duration mediaType "
                + "storage_id width height is_hdr is_hw_favorite hw_image_refocus is_hw_burst hw_rectify_offset "
                + "special_file_list special_file_type special_file_offset file_type thumb_type last_update_time "
                + "location_key category_id dirty cam_exif_flag first_update_time ocr_status clone_tag "
                + "upgrade_sync_tag").split(" ")) {
            values.put(column, 0);
        }
        values.put("hash", hash);
        values.put("callingPkg", callingPkg);
        values.put("file_path", "/sdcard/" + hash + ".jpg");
        return values;
    }
}
