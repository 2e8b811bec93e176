package com.hihonor.searchservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.policy.PolicyService;
import com.hihonor.searchservice.server.systemserver.NotifyEventManagerInitialize;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The content-parse job from the start: documents on a storage volume are parsed by ContentService when the phone
 * idles while charging with the screen off, and a word found only inside a document finds it by global search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FullHnSearchService.class)
public class ContentParseTest {
    /**
     * Every binding action is this prefix followed by the binder type: APP, NOTIFY or MAGIC.
     */
    private static final String ACTION = "com.hihonor.nb.searchmanager.service.SearchService.START_";

    private File volume;

    @After
    public void tearDown() {
        // Removes the temporary volume and every file the test wrote onto it.
        FileUtil.deleteFile(volume);
    }

    @Test
    public void idleChargingPhoneParsesDocumentsFoundByGlobalSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Device setup is reported as finished, as on a phone in use.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // Calls arrive with uid 1000, the system uid, mapped to its shared-uid name so that
        // looking up the caller's name resolves.
        shadowOf(app.getPackageManager()).setNameForUid(1000, "android.uid.system:1000");
        ShadowBinder.setCallingUid(1000);
        volume = Files.createTempDirectory("parse-volume").toFile();
        // The word appears only inside each file, never in its name, so a hit proves the content
        // was parsed.
        File txt = write("trip.txt", "harbourlantern".getBytes(StandardCharsets.UTF_8));
        File docx = docx("report.docx", "moonquarry");
        // The name claims a docx, but the bytes are not a zip archive.
        File broken = write("broken.docx", "not a zip".getBytes(StandardCharsets.UTF_8));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
            "primary", volume, "internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).build());
        // the policy receiver is a process singleton that keeps its first callback: start from none, as the app does
        Field policyReceiver = Class.forName(PolicyService.class.getName() + "$PolicyReceiver").getDeclaredField("instance");
        policyReceiver.setAccessible(true);
        // The reset must come before Start.boot, because the start is what registers the receiver
        // again.
        policyReceiver.set(null, null);
        // false boots the full flavour, which includes the monitor process.
        Start.boot(false);
        ISearchService api = ISearchService.Stub.asInterface(bind(app, "APP"));
        INotifyService notify = INotifyService.Stub.asInterface(bind(app, "NOTIFY"));

        // charging, cool and full enough, screen off; then the phone reports it is idle
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // Level 80 of scale 100 is 80%; the temperature is in tenths of a degree, so 300 is 30.0
        // °C.
        Intent charging = new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
        // Sent sticky, so a receiver that registers later still gets this battery state when it
        // registers.
        app.sendStickyBroadcast(charging);
        // the NOTIFY listeners are registered by a component the start initialises in the background
        ComponentContainer.getCurrent().getComponent(NotifyEventManagerInitialize.class);
        NotifyEvent idle = new NotifyEvent();
        idle.setEventType(NotifyEvent.EventType.PHONE_IDLE);
        // The idle event goes out only after the charging state is set and the listeners exist.
        notify.onEvent(idle);

        // the searches run beside the main thread, which keeps its looper turning as on a device
        CompletableFuture<String[]> hits = CompletableFuture.supplyAsync(() -> new String[] {
            searchUntil(api, "harbourlantern", txt), searchUntil(api, "moonquarry", docx), search(api, "broken")});
        // The three searches run in order on one pool thread, so "broken" is searched only once
        // both documents have been found. One tick is 20 ms of looper time, so 50 ticks make one
        // second.
        for (int tick = 0; !hits.isDone(); tick++) {
            if (tick % 50 == 0) {
                // while it charges, the battery reports now and then; each report starts the parse anew
                app.sendStickyBroadcast(charging);
            }
            // The main looper is paused under Robolectric; without idleFor, no work posted to the
            // main thread would ever run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The reply is the assertion message, so a failure shows what the search returned.
        assertTrue(hits.get()[0], hits.get()[0].contains(txt.getPath()));
        assertTrue(hits.get()[1], hits.get()[1].contains(docx.getPath()));
        // the corrupt one is left unparsed, and its file entry stays as it was
        assertTrue(hits.get()[2], hits.get()[2].contains(broken.getPath()));
        assertFalse(hits.get()[2], hits.get()[2].contains("\"content\""));
    }

    /**
     * Writes the bytes as given and replaces any file of that name.
     */
    private File write(String name, byte[] data) throws IOException {
        File file = new File(volume, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * The archive holds only word/document.xml with the text in one w:t run. The text goes in
     * unescaped, so it must contain no XML markup characters.
     */
    private File docx(String name, String text) throws IOException {
        File file = new File(volume, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("word/document.xml"));
            out.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                + "<w:p><w:r><w:t>" + text + "</w:t></w:r></w:p></w:body></w:document>")
                .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }

    /**
     * Context.bindService as a client calls it, with the action on the app's package; the start registered the binder.
     */
    private static IBinder bind(Application app, String type) {
        return EndToEndTest.bind(app, type, new Intent(ACTION + type).setPackage(app.getPackageName()));
    }

    /**
     * Polls every 100 ms until the reply names the file or 60 s pass. The last reply is returned
     * either way, so the caller's assertion can show it.
     */
    private static String searchUntil(ISearchService api, String text, File file) {
        String hits = "";
        for (long deadline = System.currentTimeMillis() + 60000;
            !hits.contains(file.getPath()) && System.currentTimeMillis() < deadline; ) {
            hits = search(api, text);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return hits;
    }

    /**
     * The global search client's request: the text as queryString over the file domain, hits grouped by domain.
     */
    private static String search(ISearchService api, String text) {
        try {
            // The calling package is the global search client's, as its requests carry.
            return EndToEndTest.send(api, "{\"callingPkg\":\"com.hihonor.search\"}", SearchRequest.of(b -> b
                .index("com.hihonor.searchservice.file").queryString(text)
                .aggregations("global_search", a -> a.terms(t -> t.field("domain")))).toJson());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
