/*
 * Tests the allow-list gate of SearchServiceProvider. setUp installs a signed caller package,
 * writes an allow list that names it with its signature MD5 into the configuration download
 * folder, and broadcasts the config-updated action so that the service loads the list. An allowed
 * caller can insert a search service item and query it back by identifier, while a caller absent
 * from the list gets -2 from insert and call and null from query. tearDown deletes both copies of
 * the list and the download folders up to /data/cfg.
 */
package com.hihonor.searchservice.server.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.SignatureUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An app on the allow list adds one of its services to search through the provider and finds it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceProviderTest {
    private static final String AUTHORITY = "com.hihonor.searchservice.SearchServiceProvider";

    private static final Uri PROVIDER = Uri.parse("content://" + AUTHORITY);

    private static final String CALLER = "com.example.wallet";

    private static final String ALLOW_LIST = "instructAllowList.properties";

    /**
     * Where the device's configuration downloader leaves this service's files.
     */
    private static final File DOWNLOAD = new File("/data/cfg/download/searchservice");

    private SearchServiceProvider provider;

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        provider = Robolectric.setupContentProvider(SearchServiceProvider.class, AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // the caller is installed, signed, and put on the allow list by a cloud config update
        Signature signature = new Signature("30820122300d06092a864886f70d01010105000382010f00");
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[] {signature});
        PackageInfo info = new PackageInfo();
        info.packageName = CALLER;
        info.signingInfo = signingInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        DOWNLOAD.mkdirs();
        // Each content entry has the form package@signatureMd5, and versionCode travels alongside
        // it in the same JSON file.
        Files.write(new File(DOWNLOAD, ALLOW_LIST).toPath(), ("{\"versionCode\":3,\"content\":[\"" + CALLER + "@"
                + SignatureUtil.getSignatureMd5(CALLER) + "\"]}").getBytes(StandardCharsets.UTF_8));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("hihonor.android.hnouc.intent.action.CFG_UPDATED"));
        // Idling the main looper delivers the broadcast, so the list is in place before any test
        // method runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        new File(FileUtils.getDirectory(), "config/" + ALLOW_LIST).delete();
        new File(DOWNLOAD, ALLOW_LIST).delete();
        // Deletes DOWNLOAD and then each parent while the path still starts with /data/cfg;
        // File.delete removes only empty folders, so anything still holding files survives.
        for (File dir = DOWNLOAD; dir.getPath().startsWith("/data/cfg"); dir = dir.getParentFile()) {
            dir.delete();
        }
    }

    @Test
    public void insertedServiceIsFoundInSearch() {
        // The shadow sets the package that the provider sees as its caller, so the allow-list
        // check runs against CALLER.
        shadowOf(provider).setCallingPackage(CALLER);
        ContentValues values = new ContentValues();
        values.put("searchServiceId", "pay-bill");
        values.put("searchServiceTitle", "Pay the electricity bill");
        values.put("searchServiceActivity", CALLER + ".PayActivity");
        values.put("searchServiceAppName", "Wallet");
        // a run cut short may have left the item in the index on disk
        resolver.delete(PROVIDER, null, new String[] {"pay-bill"});
        // An accepted insert returns a URI whose id is 0.
        assertEquals(0, ContentUris.parseId(resolver.insert(PROVIDER, values)));

        // The selection names the field to match and selectionArgs gives its value; the matched
        // row exposes identifier and title columns.
        try (Cursor cursor = resolver.query(PROVIDER, null, "identifier", new String[] {"pay-bill"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("pay-bill", cursor.getString(cursor.getColumnIndex("identifier")));
            assertEquals("Pay the electricity bill", cursor.getString(cursor.getColumnIndex("title")));
        } finally {
            // Removes the item by its id, so the index on disk does not keep it for the next run.
            resolver.delete(PROVIDER, null, new String[] {"pay-bill"});
        }
    }

    @Test
    public void callerOffTheAllowListIsRefused() {
        shadowOf(provider).setCallingPackage("com.example.stranger");
        ContentValues values = new ContentValues();
        values.put("searchServiceId", "x");
        values.put("searchServiceTitle", "X");
        values.put("searchServiceActivity", "com.example.stranger.X");
        // A caller off the list gets id -2 from insert, null from query and result -2 from call,
        // so none of the three entry points lets it through.
        assertEquals(-2, ContentUris.parseId(resolver.insert(PROVIDER, values)));
        assertNull(resolver.query(PROVIDER, null, "identifier", new String[] {"x"}, null));
        assertEquals(-2, resolver.call(PROVIDER, "updateSearchConfig", "{}", null).getInt("result"));
    }
}
