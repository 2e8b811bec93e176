/*
 * Drives SearchCloneProvider through a full backup and restore with the resolver calls a clone
 * tool would make, and separately checks ZipUtil, NewPhone.copyFile and CloneUtil.isTableExists.
 * setUp registers SearchServiceProvider before the clone provider and records whether the photos
 * index and the model folder already existed, so tearDown undoes only what this run created. The
 * backup test keeps a fixed call order: backup_start as restore for the ability info, backup_start
 * as backup, backup_query, one query per returned URI, backup_complete, then backup_start as
 * restore, backup_recover_start, the inserts and backup_recover_complete.
 */
package com.hihonor.searchservice.server.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.server.clone.util.CloneUtil;
import com.hihonor.searchservice.server.clone.util.ZipUtil;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;
import com.hihonor.searchservice.server.internal.contentservice.database.po.meta.MultiMedia;
import com.hihonor.searchservice.server.provider.SearchServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the phone clone tool: backs the data up from the old phone through the provider's calls, queries,
 * and restores it on an emptied phone through its calls and inserts.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchCloneProviderTest {
    /**
     * The clone provider's authority; PROVIDER addresses its call methods, and uri() builds the
     * per-table and per-preferences URIs under it.
     */
    private static final String AUTHORITY = "com.hihonor.searchservice.server.clone.SearchCloneProvider";

    private static final Uri PROVIDER = Uri.parse("content://" + AUTHORITY);

    private static final String PHOTO = "/storage/emulated/0/DCIM/beach.jpg";

    /**
     * The service's device-protected files folder on the Robolectric file system; setUp and
     * tearDown look here for state the restore leaves behind.
     */
    private static final File FILES = new File("/data/user_de/0/com.hihonor.searchservice/files");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    /**
     * Set in setUp before any provider starts, so tearDown clears the photos index and deletes the
     * model folder only when this run created them.
     */
    private boolean hadPhotosIndex;

    private boolean hadModelDir;

    private ContentResolver resolver;

    @Before
    public void setUp() {
        hadPhotosIndex = new File(FILES, "__index_form/define/com.hihonor.photos.define").exists();
        hadModelDir = new File(FILES, "model").exists();
        // as on a device, the same process's SearchServiceProvider starts the service first
        Robolectric.setupContentProvider(SearchServiceProvider.class, "com.hihonor.searchservice.SearchServiceProvider");
        Robolectric.setupContentProvider(SearchCloneProvider.class, AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @After
    public void tearDown() {
        // the restore re-indexes the cloned photos, which makes the photos index
        if (!hadPhotosIndex) {
            // The index is cleared through the running service core, data first and then the form,
            // for the photos package as user 0.
            SearchServiceCore core = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
            ClientInfo photos = IndexTaskUtils.getClientInfo("com.hihonor.photos", 0);
            core.clearIndexData(photos, "com.hihonor.photos");
            core.clearIndexForm(photos, "com.hihonor.photos");
        }
        if (!hadModelDir) {
            // File.delete removes a folder only when it is empty, so a model folder that still
            // holds files stays in place.
            new File(FILES, "model").delete();
        }
    }

    @Test
    public void backupThenRestore() {
        // Seeds one multi_media row and one portraitInfo preference; these two sources are what
        // the backup must carry over, as the uri_list assertions below check.
        ContentParseDbManager db = ContentParseDbManager.getInstance(context);
        MultiMedia photo = new MultiMedia();
        photo.hash = "hash-beach";
        photo.filePath = PHOTO;
        photo.callingPkg = "com.hihonor.photos";
        db.getMultiMediaDao().insert(photo);
        SharedPreferences portrait = context.getSharedPreferences("portraitInfo", Context.MODE_PRIVATE);
        portrait.edit().putString("portrait_information", "{\"city\":\"Xi'an\"}").commit();

        // backup on the old phone, told what the new phone can take
        Bundle newPhoneInfo = new Bundle();
        // A restore-side backup_start first yields the ability info that the new phone reports,
        // and the backup receives it under new_phone_ability_info.
        newPhoneInfo.putBundle("new_phone_ability_info",
                resolver.call(PROVIDER, "backup_start", "restore", null).getBundle("ability_info"));
        resolver.call(PROVIDER, "backup_start", "backup", newPhoneInfo);
        // backup_query answers with the URIs to read, one per table or preferences file, plus an
        // extra_data string that must reach the restore side unchanged.
        Bundle backup = resolver.call(PROVIDER, "backup_query", "backup", null);
        ArrayList<String> uris = backup.getStringArrayList("uri_list");
        assertTrue(uris.contains(uri("content_analysis/multi_media")));
        assertTrue(uris.contains(uri("shared_prefs/portraitInfo")));
        Map<String, List<ContentValues>> rows = new HashMap<>();
        // Each URI is read fully into ContentValues so that the same rows can be inserted back
        // later; a null cursor simply yields an empty list.
        for (String uri : uris) {
            List<ContentValues> list = new ArrayList<>();
            try (Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    list.add(values);
                }
            }
            rows.put(uri, list);
        }
        String extraData = backup.getString("extra_data");
        resolver.call(PROVIDER, "backup_complete", null, null);

        // the new phone starts empty
        db.clearAllTables();
        portrait.edit().clear().commit();
        assertNull(db.getMultiMediaDao().queryByFilePath(PHOTO));

        // The restore side needs its own backup_start before backup_recover_start; with no phone
        // role set, the provider answers with an empty bundle, as the second test checks.
        resolver.call(PROVIDER, "backup_start", "restore", null);
        Bundle recover = new Bundle();
        recover.putStringArrayList("uri_list", uris);
        recover.putString("extra_data", extraData);
        // The recover start receives the backed-up uri_list and extra_data and must grant permit
        // before any row is inserted.
        assertTrue(resolver.call(PROVIDER, "backup_recover_start", null, recover).getBoolean("permit"));
        // Rows go back through the provider's insert on the same URIs they were queried from, in
        // whatever order the HashMap iterates.
        rows.forEach((uri, list) -> list.forEach(values -> resolver.insert(Uri.parse(uri), values)));
        assertNotNull(resolver.call(PROVIDER, "backup_recover_complete", null, null));

        // Passing means both sources survived the round trip: the photo row is found by its file
        // path with its hash, and the portrait JSON string is unchanged.
        MultiMedia restored = db.getMultiMediaDao().queryByFilePath(PHOTO);
        assertEquals("hash-beach", restored.hash);
        assertEquals("{\"city\":\"Xi'an\"}", portrait.getString("portrait_information", null));
    }

    @Test
    public void unknownCallMethodAnswersEmpty() {
        // A call method that the provider does not know yields an empty Bundle rather than null.
        assertTrue(resolver.call(PROVIDER, "backup_everything", null, null).isEmpty());
        // a query before any backup_start has no phone role to answer it
        assertTrue(resolver.call(PROVIDER, "backup_query", "backup", null).isEmpty());
    }

    @Test
    public void unZipRestoresNestedFilesOfOwnZip() throws Exception {
        // A file two folders deep checks that zip keeps relative paths and that unZip recreates
        // the missing folders.
        File nested = new File(folder.getRoot(), "src/a/b.txt");
        nested.getParentFile().mkdirs();
        Files.write(nested.toPath(), "model".getBytes(StandardCharsets.UTF_8));
        File zip = new File(folder.getRoot(), "pack.zip");
        // Entries are named relative to the src folder that is passed in, so the output holds
        // a/b.txt and not src/a/b.txt, as the read below relies on.
        assertTrue(ZipUtil.zip(new File(folder.getRoot(), "src").getPath(), zip.getPath()));

        File out = new File(folder.getRoot(), "out");
        ZipUtil.unZip(zip.getPath(), out.getPath());
        assertEquals("model", new String(Files.readAllBytes(new File(out, "a/b.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void copyFileMovesNestedModelFiles() throws Exception {
        File before = new File(folder.getRoot(), "old");
        File nested = new File(before, "sub/m.bin");
        nested.getParentFile().mkdirs();
        Files.write(nested.toPath(), "m".getBytes(StandardCharsets.UTF_8));
        File after = folder.newFolder("new");

        // copyFile takes the old and the new folder path and returns true on success; finding
        // sub/m.bin afterwards shows that subfolders are carried over too.
        assertTrue(NewPhone.copyFile(before.getPath(), after.getPath()));
        assertTrue(new File(after, "sub/m.bin").isFile());
    }

    @Test
    public void isTableExistsOnlyForRealTables() {
        // multi_media is a table of the content-parse database, so it is reported, while an
        // unknown name gives false.
        assertTrue(CloneUtil.isTableExists("multi_media"));
        assertFalse(CloneUtil.isTableExists("no_such_table"));
    }

    private static String uri(String path) {
        return "content://" + AUTHORITY + "/" + path;
    }
}
