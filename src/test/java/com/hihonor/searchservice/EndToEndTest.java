/*
 * Runs SearchService end to end through the binders a client gets from Context.bindService. setUp
 * marks device setup complete, makes uid 1000 the caller and creates a fresh service. The private
 * bind registers that service's onBind binder for the client's intent, and the static bind then
 * calls bindService and runs the main looper to collect it. send issues searchAsync and waits for
 * the SharedMemory reply, and ContentParseTest reuses both static helpers. tearDown drops the
 * NOTIFY client singleton and the temporary volume, and cleanUp removes the index root only if it
 * did not exist before the class loaded.
 */
package com.hihonor.searchservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SharedMemory;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.activity.ShowDialogActivity;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.common.transport.CommonItem;
import com.hihonor.searchservice.listener.ISearchResultCallback;
import com.hihonor.searchservice.server.SearchService;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.utils.FileUtil;
import com.hihonor.systemserver.searchservice.FileObserverService;
import com.hihonor.systemserver.searchservice.connect.IServiceConnector;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceConnector;
import com.hihonor.systemserver.searchservice.util.ThreadPool;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The program as one whole, as a client sees it: the app started, server.SearchService bound through
 * Context.bindService, the monitor process feeding the main process, and the dialog activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FullHnSearchService.class)
public class EndToEndTest {
    /**
     * Appending a binder type, APP or NOTIFY, gives the action that both the client intent and the
     * onBind intent use.
     */
    private static final String ACTION = "com.hihonor.nb.searchmanager.service.SearchService.START_";

    private static final String DOMAIN = "com.example.e2e";

    /**
     * Token whose calling package equals DOMAIN, used for the schema, clear and insert calls on
     * that domain.
     */
    private static final String TOKEN = "{\"callingPkg\":\"" + DOMAIN + "\"}";

    private static final String FILE_DOMAIN = "com.hihonor.searchservice.file";

    /**
     * Token of the global search client, used for every search in this class.
     */
    private static final String GLOBAL_SEARCH_TOKEN = "{\"callingPkg\":\"com.hihonor.search\"}";

    private static final String INDEX_ROOT = "/data/user_de/0/com.hihonor.searchservice";

    /**
     * Read when the class initialises, before any test runs, so cleanUp deletes the root only when
     * this run created it.
     */
    private static final boolean INDEX_ROOT_EXISTED = new File(INDEX_ROOT).exists();

    private Application app;

    private SearchService service;

    private File volume;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Device setup is marked finished before the service is created.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // the client runs as the system uid, which the service accepts whatever its package
        shadowOf(app.getPackageManager()).setNameForUid(1000, "android.uid.system:1000");
        ShadowBinder.setCallingUid(1000);
        // A new SearchService per test, whose onBind supplies every binder the private bind hands
        // out.
        service = Robolectric.buildService(SearchService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared after each test as well as inside the file test, so no test sees a client held
        // from another.
        resetNotifyClient();
        // Only the file test creates a volume, and the others leave it null.
        if (volume != null) {
            FileUtil.deleteFile(volume);
        }
    }

    @AfterClass
    public static void cleanUp() {
        if (!INDEX_ROOT_EXISTED) {
            FileUtil.deleteFile(new File(INDEX_ROOT));
        }
    }

    @Test
    public void clientIndexesThreeItemsAndFindsOneByWordAndPinyin() throws Exception {
        ISearchService api = ISearchService.Stub.asInterface(bind("APP", new Intent(ACTION + "APP")
            .setPackage(app.getPackageName())));
        // Sets the form for DOMAIN from the common schema and then clears the domain, so items
        // left in a shared index root by an earlier run cannot add hits.
        assertTrue(api.setIndexForm(TOKEN, DOMAIN, GsonEx.getGson().toJson(CommonItem.getCommonSchema()), 1)
            .contains("\"successful\":true"));
        assertTrue(api.clearIndexData(TOKEN, DOMAIN).contains("\"successful\":true"));
        List<IndexData> items = new ArrayList<>();
        // Only the first title holds 天气 and sunny, so each query must find e2e-0 and neither other
        // item.
        String[] titles = {"北京天气晴朗 sunny", "上海美食推荐", "广州旅游攻略"};
        for (int i = 0; i < titles.length; i++) {
            IndexData item = new IndexData();
            item.put("identifier", "e2e-" + i);
            item.put("title", titles[i]);
            // the global search shows visible items only
            item.put(CommonItem.IS_VISIBLE, "1");
            items.add(item);
        }
        assertTrue(api.insert(TOKEN, DOMAIN, GsonEx.getGson().toJson(items, new TypeToken<List<IndexData>>() {
        }.getType()), null).contains("\"successful\":true"));

        // tianqi is the pinyin of 天气, so the loop checks matching by pinyin as well as by Chinese
        // word and by English word.
        for (String query : new String[] {"天气", "tianqi", "sunny"}) {
            // the global search client's request: the text as queryString, hits grouped by domain
            String hits = send(api, GLOBAL_SEARCH_TOKEN, SearchRequest.of(b -> b.index(DOMAIN).explain(true)
                .queryString(query).aggregations("global_search", a -> a.terms(t -> t.field("domain")))).toJson());
            assertTrue(query + ": " + hits, hits.contains("e2e-0"));
            assertFalse(query + ": " + hits, hits.contains("e2e-1") || hits.contains("e2e-2"));
        }
    }

    @Test
    public void fileWrittenUnderWatchedFolderIsFoundByFileSearch() throws Exception {
        // the monitor process binds the main process's NOTIFY binder, as it does on a device
        ComponentName component = new ComponentName(app, SearchService.class);
        // NOTIFY is bound by explicit component, unlike APP, which is bound by package.
        bind("NOTIFY", new Intent(ACTION + "NOTIFY").setComponent(component));
        // Registered before FileObserverService is created below.
        ComponentContainer.getCurrent().registerComponent(IServiceConnector.class, new NotifyServiceConnector(app));
        // Cleared after the connector is registered, dropping any client made before it.
        resetNotifyClient();
        volume = Files.createTempDirectory("e2e-volume").toFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The temporary directory is added as a mounted primary volume before the monitor is
        // created.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
            "primary", volume, "internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).build());
        Robolectric.buildService(FileObserverService.class).create();
        ISearchService api = ISearchService.Stub.asInterface(bind("APP", new Intent(ACTION + "APP")
            .setPackage(app.getPackageName())));
        // the monitor walks the volume on its pool before it watches it
        long walked = System.currentTimeMillis() + 10000;
        // Waits at most 10 s for the pool's completed count to reach its task count.
        // ThreadPoolExecutor reports both only as approximations, so this is a best-effort wait.
        while (ThreadPool.EXECUTOR.getCompletedTaskCount() < ThreadPool.EXECUTOR.getTaskCount()
            && System.currentTimeMillis() < walked) {
            Thread.sleep(50);
        }

        // Written after the wait, once the monitor has had its chance to finish walking the
        // volume.
        File file = new File(volume, "harbourtrip.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("harbour trip".getBytes());
        }

        String hits = "";
        long deadline = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s, ending once the file's path is in the hits. Each round advances
        // the main looper by 500 ms of its clock, sleeps 200 ms of real time and searches again.
        while (!hits.contains(file.getPath()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200);
            // The query is the file's base name searched in the title field, not the words written
            // inside the file.
            hits = search(api, GLOBAL_SEARCH_TOKEN, FILE_DOMAIN, "harbourtrip");
        }
        assertTrue(hits, hits.contains(file.getPath()));
    }

    @Test
    public void showDialogActivityExplainsAndKnownButtonFinishes() {
        ActivityController<ShowDialogActivity> controller = Robolectric.buildActivity(ShowDialogActivity.class)
            .setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.tv_permissions_explanation);
        // The explanation text must equal the permissions_explanation string formatted with 5.
        assertEquals(app.getString(R.string.permissions_explanation, 5), text.getText().toString());
        Button known = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.known), known.getText().toString());

        known.performClick();
        // Runs what the click posted to the main looper before checking that the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().isFinishing());
    }

    /**
     * The monitor's client of the NOTIFY binder is a process singleton; each test's process gets a new one.
     */
    private static void resetNotifyClient() throws Exception {
        // Nulls the static instance field by reflection, dropping the client held since the last
        // test.
        Field client = NotifyServiceClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
    }

    /**
     * Context.bindService as a client calls it; Robolectric hands out the binder the service gave for the action.
     */
    private IBinder bind(String type, Intent intent) {
        // The onBind intent carries only the action, while the registration is keyed on the
        // client's intent. The client intent can therefore add a package or component and still
        // get this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
            new ComponentName(app, SearchService.class), service.onBind(new Intent(ACTION + type)));
        return bind(app, type, intent);
    }

    /**
     * Context.bindService with the intent; the binder the connection gets once the main looper has run.
     */
    static IBinder bind(Application app, String type, Intent intent) {
        AtomicReference<IBinder> bound = new AtomicReference<>();
        // bindService must return true, and the AtomicReference carries the binder out of the
        // callback, which runs on the main looper.
        assertTrue(app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound.set(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        // Without this idle the connection callback has not run and bound is still null. The
        // assertion message names the type that failed to connect.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(type, bound.get());
        return bound.get();
    }

    /**
     * A search of the title with the query its form defines.
     */
    private static String search(ISearchService api, String token, String domain, String text) throws Exception {
        // A default query over the title field only, with the text as its value.
        return send(api, token, SearchRequest.of(b -> b.index(domain).query(q -> q.defaults(d -> d
            .fields(Collections.singletonList("title")).query(FieldValue.of(text))))).toJson());
    }

    /**
     * ISearchService.searchAsync with the request; the reply arrives as a SharedMemory on the callback.
     */
    static String send(ISearchService api, String token, String request) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<SharedMemory> reply = new AtomicReference<>();
        api.searchAsync(token, request,
            new ISearchResultCallback.Stub() {
                @Override
                public void onResult(SharedMemory memory) {
                    reply.set(memory);
                    done.countDown();
                }
            });
        // Waits up to 20 s for onResult. The latch also makes the reply set on the callback thread
        // visible here.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(reply.get());
        // The shared memory is read back as an object and turned into JSON text, so callers check
        // hits by substring.
        return GsonEx.getGson().toJson((Object) SharedMemoryTool.readObject(reply.get()));
    }
}
