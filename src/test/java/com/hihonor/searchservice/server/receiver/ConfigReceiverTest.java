/*
 * Drives the CFG_UPDATED broadcast at a started SearchService after placing files in the
 * downloader folder. The first test checks that ConfigManager then allows the listed caller. It
 * also checks that the folder list text goes out unchanged in a BLACK_WHITE_LIST_UPDATE broadcast.
 * The second test also places an AB config object on the classpath and expects the folder
 * broadcast to be sent anyway. tearDown removes the downloaded files, the loaded allow list copy
 * and the /data/cfg folders, so one test's files are not seen by the next.
 */
package com.hihonor.searchservice.server.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.searchservice.server.SearchService;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The config update broadcast makes the service take the cloud config that was downloaded for it,
 * and hand the downloaded folder black/white list on to the monitor process.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigReceiverTest {
    /**
     * Written into DOWNLOAD under this name and deleted by the same name in tearDown.
     */
    private static final String ALLOW_LIST = "instructAllowList.properties";

    private static final String BLACK_WHITE_LIST = "folderBlackWhiteList.properties";

    /**
     * Where the device's configuration downloader leaves this service's files.
     */
    private static final File DOWNLOAD = new File("/data/cfg/download/searchservice");

    @After
    public void tearDown() {
        // The copy in the app directory's config folder is deleted too, so the next test's first
        // assertFalse does not meet an allow list left from this one.
        new File(FileUtils.getDirectory(), "config/" + ALLOW_LIST).delete();
        new File(DOWNLOAD, ALLOW_LIST).delete();
        new File(DOWNLOAD, BLACK_WHITE_LIST).delete();
        // Walks up from DOWNLOAD while the path still starts with /data/cfg, deleting
        // searchservice, then download, then cfg, and stops at /data. File.delete leaves a
        // directory that is not empty in place.
        for (File dir = DOWNLOAD; dir.getPath().startsWith("/data/cfg"); dir = dir.getParentFile()) {
            dir.delete();
        }
    }

    @Test
    public void cloudUpdateLoadsDownloadedAllowList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the main process is up
        Robolectric.setupService(SearchService.class);
        // No caller is allowed before the download, so the later assertTrue shows the broadcast
        // caused the change.
        assertFalse(ConfigManager.getInstance().checkInstructWhiteList("com.example.caller"));

        // what the configuration downloader left for this service: the caller, signed by no one, and a folder list
        DOWNLOAD.mkdirs();
        // The content entry is the package name followed by "@" with nothing after it; the
        // versionCode is 2.
        Files.write(new File(DOWNLOAD, ALLOW_LIST).toPath(),
            "{\"versionCode\":2,\"content\":[\"com.example.caller@\"]}".getBytes(StandardCharsets.UTF_8));
        String folders = "blackList=[\"Music/cache\"]\n";
        Files.write(new File(DOWNLOAD, BLACK_WHITE_LIST).toPath(), folders.getBytes(StandardCharsets.UTF_8));

        // Sending only queues the broadcast; idling the main looper delivers it and runs the
        // receiver before the asserts.
        app.sendBroadcast(new Intent("hihonor.android.hnouc.intent.action.CFG_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ConfigManager.getInstance().checkInstructWhiteList("com.example.caller"));
        // Robolectric records sent broadcasts. One of them must carry the folder list text, byte
        // for byte, in the blackWhitelist extra.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
            "com.hihonor.searchservice.file.BLACK_WHITE_LIST_UPDATE".equals(intent.getAction())
                && folders.equals(intent.getStringExtra("blackWhitelist"))));
    }

    @Test
    public void cloudUpdateGoesOnPastBundledAbConfigObject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(SearchService.class);
        // a build that bundles the AB config as the JSON object of the assets copy, and a download of the same
        String ab = "{\"defaultPolicy\":\"b\",\"isClose\":true}";
        // robolectric.properties is used only to find the test resources folder on disk. The AB
        // file is written beside it, at the classpath root.
        File bundled = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile(),
            "ab_test_config.json");
        Files.write(bundled.toPath(), ab.getBytes(StandardCharsets.UTF_8));
        DOWNLOAD.mkdirs();
        // The download wraps the same JSON as an escaped string, e.g.
        // {"versionCode":2,"content":"{\"defaultPolicy\":\"b\",\"isClose\":true}"}, while the
        // bundled copy is a plain object.
        Files.write(new File(DOWNLOAD, "ab_test_config.json").toPath(),
            ("{\"versionCode\":2,\"content\":\"" + ab.replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8));
        String folders = "blackList=[\"Music/cache\"]\n";
        Files.write(new File(DOWNLOAD, BLACK_WHITE_LIST).toPath(), folders.getBytes(StandardCharsets.UTF_8));
        // The finally removes the AB file from all three places even if delivery throws, so no
        // later test picks it up.
        try {
            app.sendBroadcast(new Intent("hihonor.android.hnouc.intent.action.CFG_UPDATED"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            bundled.delete();
            new File(DOWNLOAD, "ab_test_config.json").delete();
            new File(FileUtils.getDirectory(), "config/ab_test_config.json").delete();
        }

        // Only the extra is checked: handling the AB config must not stop the folder-list
        // broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
            folders.equals(intent.getStringExtra("blackWhitelist"))));
    }
}
